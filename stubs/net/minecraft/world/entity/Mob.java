// Stand-in for the host (Minecraft/Forge): a mob: target (with LivingChangeTargetEvent), goal/target selectors, navigation, look/move/jump controls, sensing, loot pickup and drops, sunburn of sun-sensitive kinds.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

/**
 * A mob whose serverAiStep ticks sensing, both goal selectors (f_21346_ first), navigation and the
 * move, look and jump controls, in that order. The constructor builds the navigation and then
 * calls m_8099_ to register goals.
 */
public class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected PathNavigation navigation;
    protected LookControl lookControl = new LookControl(this);
    protected MoveControl moveControl = new MoveControl(this);
    protected JumpControl jumpControl = new JumpControl(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private boolean noAi, persistent, aggressive, canPickUpLoot;
    private Entity leashHolder;
    private final Map<BlockPathTypes, Float> malus = new EnumMap<>(BlockPathTypes.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        navigation = m_6037_(level);
        m_8099_();
    }

    /** Sun-sensitive undead kinds answer true. */
    protected boolean burnsInDaylight() { return false; }

    /** By day, a sun-sensitive mob with nothing on its head, dry and with its eyes under open sky, catches fire for 8 seconds. */
    @Override
    protected void aiStep() {
        // Burning starts on every such tick here, unlike the game, which also needs enough
        // brightness and a random roll, and wears down the helmet in place of burning.
        if (burnsInDaylight() && m_9236_().m_46461_() && m_6844_(EquipmentSlot.HEAD).m_41619_() && !m_20071_()
                && m_9236_().m_45527_(BlockPos.m_274561_(m_20185_(), m_20188_(), m_20189_()))) setFireTicks(160);
        super.aiStep();
    }

    /** Registers the kind's goals (overridden by each mob kind). */
    protected void m_8099_() { }

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return navigation; }
    public LookControl m_21563_() { return lookControl; }
    public MoveControl m_21566_() { return moveControl; }
    public JumpControl m_21569_() { return jumpControl; }
    public Sensing m_21574_() { return sensing; }

    // target
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity t) {
        LivingChangeTargetEvent ev = new LivingChangeTargetEvent(this, t);
        if (MinecraftForge.EVENT_BUS.post(ev)) return;
        target = ev.getNewTarget();
    }

    // flags
    public boolean m_21525_() { return noAi; }
    public void setNoAi(boolean b) { noAi = b; }
    public boolean isPersistenceRequired() { return persistent; }
    public void m_21530_() { persistent = true; }
    public boolean m_5912_() { return aggressive; }
    public void m_21561_(boolean b) { aggressive = b; }
    public boolean m_21531_() { return canPickUpLoot; }
    public void m_21553_(boolean b) { canPickUpLoot = b; }
    public boolean m_21523_() { return leashHolder != null && !leashHolder.m_213877_(); }
    public void setLeashedTo(Entity holder) { leashHolder = holder; }

    // pathfinding malus per block kind
    public float m_21439_(BlockPathTypes t) {
        Float f = malus.get(t);
        if (f != null) return f;
        return switch (t) {
            case WALKABLE -> 0f;
            case DAMAGE_FIRE -> 16f;
            case DAMAGE_OTHER, DANGER_POWDER_SNOW -> -1f;
            // Kinds with no entry default to 8 here, unlike the game, where each kind carries its
            // own malus, such as 0 for OPEN and -1 for BLOCKED.
            default -> 8f;
        };
    }
    public void m_21441_(BlockPathTypes t, float v) { malus.put(t, v); }

    // items
    public boolean m_21093_(Predicate<ItemStack> p) { return p.test(m_21205_()) || p.test(m_21206_()); }
    public static EquipmentSlot m_147233_(ItemStack s) {
        if (s.m_41720_() instanceof ArmorItem a) return a.m_40402_();
        return s.m_41720_() instanceof ShieldItem ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
    }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    private float dropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085f); }
    /** Pickup notification; the stand-in has no pickup statistics to record. */
    public void m_21053_(ItemEntity item) { }
    /** Pickup animation toward the collector; client-side only, nothing to do on the server stand-in. */
    public void m_7938_(Entity item, int count) { }

    @Override
    protected void dropEquipment() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = m_6844_(slot);
            float c = dropChance(slot);
            // Drops here need no recent hit by a player and ignore looting and the vanishing
            // curse, unlike the game.
            if (!s.m_41619_() && (c > 1 || random.m_188501_() < c)) { m_19983_(s); m_8061_(slot, ItemStack.f_41583_); }
        }
    }

    // combat
    public boolean m_217066_(LivingEntity t) {
        double reach = m_20205_() * 2 * m_20205_() * 2 + t.m_20205_();
        return m_20275_(t.m_20185_(), t.m_20186_(), t.m_20189_()) <= reach;
    }

    public boolean m_7327_(Entity t) {
        double dmg = m_21133_(Attributes.f_22281_);
        for (var m : m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) dmg += m.m_22218_();
        return t.m_6469_(new DamageSource(this), (float) dmg);
    }

    /** Turns body and view straight at the entity, limited per call. */
    public void m_21391_(Entity e, float maxYaw, float maxPitch) {
        double dx = e.m_20185_() - m_20185_(), dz = e.m_20189_() - m_20189_(), dy = e.m_20188_() - m_20188_();
        m_146922_(LookControl.approach(m_146908_(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f, maxYaw));
        setXRot(LookControl.approach(getXRot(), (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))), maxPitch));
    }

    @Override
    protected void serverAiStep() {
        if (noAi) return;
        sensing.tick();
        f_21346_.tick();
        f_21345_.tick();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
    }
}
