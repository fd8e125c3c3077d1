// Stand-in for the host (Minecraft/Forge): a living entity: attributes, health, hurt/death events, equipment, effects, item use, swing, body/head rotation.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public class LivingEntity extends Entity {
    protected final AttributeMap attributes = new AttributeMap();
    private float health = Float.NaN; // NaN = full, until first changed
    protected boolean dead, baby;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Brain brain = new Brain();
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    public int f_20916_;          // hurt time, counts down from 10
    public boolean f_20911_;      // swinging
    public int swingTime;
    public InteractionHand swingingArm;
    public float f_20883_, f_20884_, f_20885_; // body yaw, old body yaw, head yaw
    public float xxa, zza;        // strafe / forward input
    public final WalkAnimationState f_267362_ = new WalkAnimationState();
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand;
    private int useTicks;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) { super(type, level); }

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    public double m_21133_(Attribute a) { return attributes.get(a).m_22135_(); }

    // health
    public float m_21223_() { return Float.isNaN(health) ? m_21233_() : health; }
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, m_21233_())); }
    public float m_21233_() { return (float) m_21133_(Attributes.MAX_HEALTH); }
    public void m_5634_(float amount) { if (m_21223_() > 0) m_21153_(m_21223_() + amount); }
    @Override public boolean m_6084_() { return !m_213877_() && !dead && m_21223_() > 0; }

    public boolean m_6162_() { return baby; }
    public void setBaby(boolean b) { baby = b; }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_21222_() { return m_6336_() == MobType.f_21641_; }
    public boolean m_6126_() { return false; }
    public boolean m_6147_() { return false; }
    public Brain m_6274_() { return brain; }
    public boolean m_6779_(LivingEntity t) { return t != this && !(t instanceof Player p && (p.m_7500_() || p.m_5833_())); }

    // hurt and death
    public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = f_19797_; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        LivingHurtEvent ev = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(ev)) return false;
        amount = ev.getAmount();
        if (source.m_7639_() instanceof LivingEntity attacker && attacker != this) setLastHurtByMob(attacker);
        f_20916_ = 10;
        m_21153_(m_21223_() - Math.max(0, amount));
        Entity direct = source.m_7640_();
        if (direct != null && direct != this) { // small knock-back away from the hitter
            double dx = m_20185_() - direct.m_20185_(), dz = m_20189_() - direct.m_20189_(), d = Math.max(1e-4, Math.sqrt(dx * dx + dz * dz));
            m_20334_(dx / d * 0.4, m_20096_() ? 0.36 : m_20184_().f_82480_, dz / d * 0.4);
        }
        if (m_21223_() <= 0) die(source);
        return true;
    }

    /** Dies: posts LivingDeathEvent (cancel = lives on), drops loot, leaves the level. */
    public void die(DamageSource source) {
        if (dead || MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        dropEquipment();
        m_146870_();
    }

    protected void dropEquipment() { }

    // equipment
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotOf(hand)); }
    static EquipmentSlot slotOf(InteractionHand hand) { return hand == InteractionHand.OFF_HAND ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND; }
    /** Share of the four armour slots that hold something. */
    public float m_21207_() {
        int n = 0;
        for (EquipmentSlot s : EquipmentSlot.values()) if (s.m_20743_() == EquipmentSlot.Type.ARMOR && !m_6844_(s).m_41619_()) n++;
        return n / 4f;
    }

    // effects
    public boolean m_21023_(MobEffect e) { return effects.containsKey(e); }
    public MobEffectInstance m_21124_(MobEffect e) { return effects.get(e); }
    public boolean m_7292_(MobEffectInstance inst) { effects.put(inst.effect, inst); return true; }
    public boolean m_21195_(MobEffect e) { return effects.remove(e) != null; }

    // item use
    public boolean m_6117_() { return !useItem.m_41619_(); }
    public void m_6672_(InteractionHand hand) {
        ItemStack s = m_21120_(hand);
        if (s.m_41619_() || m_6117_()) return;
        useItem = s; useHand = hand; useTicks = 0;
    }
    public ItemStack m_21211_() { return useItem; }
    public int m_21252_() { return useTicks; }
    public void m_21253_() { m_5810_(); }
    public void m_5810_() { useItem = ItemStack.f_41583_; useHand = null; useTicks = 0; }
    public boolean m_21254_() { return m_6117_() && useItem.m_41720_() instanceof ShieldItem && useTicks >= 5; }

    public void m_6674_(InteractionHand hand) { f_20911_ = true; swingTime = 0; swingingArm = hand; }

    // rotation
    @Override public float m_6080_() { return f_20885_; }
    public void m_5618_(float r) { f_20883_ = r; }
    public void m_21564_(float v) { zza = v; }
    public void m_21570_(float v) { xxa = v; }

    /** Clear view from eye to eye through the level's blocks. */
    public boolean m_142582_(Entity e) {
        if (e.m_9236_() != m_9236_() || e.m_20280_(this) > 128 * 128) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), e.m_146892_(), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .m_6662_() == HitResult.Type.MISS;
    }

    @Override
    protected void aiStep() {
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++swingTime >= 6) { f_20911_ = false; swingTime = 0; }
        if (m_6117_()) {
            if (m_21120_(useHand) != useItem) m_5810_(); else useTicks++;
        }
        effects.values().removeIf(e -> !e.tick());
        brain.tick();
        serverAiStep();
        if (xxa != 0 || zza != 0) { // walk input accelerates along the facing (steady speed = input); impulses add to it
            double r = Math.toRadians(m_146908_()), s = Math.sin(r), c = Math.cos(r), a = 1 - drag();
            var v = m_20184_();
            m_20334_(v.f_82479_ + (xxa * c - zza * s) * a, v.f_82480_, v.f_82481_ + (zza * c + xxa * s) * a);
        }
    }

    protected void serverAiStep() { }

    @Override
    public void m_8119_() {
        f_20884_ = f_20883_;
        super.m_8119_();
        double dx = m_20185_() - f_19854_, dz = m_20189_() - f_19856_;
        f_267362_.update((float) Math.sqrt(dx * dx + dz * dz));
        if (!(this instanceof Mob)) f_20885_ = m_146908_(); // mobs turn the head by their look control
        f_20883_ += wrap(m_146908_() - f_20883_) * 0.3f;
    }

    static float wrap(float deg) { deg %= 360; return deg >= 180 ? deg - 360 : deg < -180 ? deg + 360 : deg; }
}
