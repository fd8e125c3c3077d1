// Stand-in for the host (Minecraft/Forge): NearestAttackableTargetGoal, targets the nearest visible entity of a class (passing an optional test) in follow range.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected LivingEntity target;
    private int cooldown;
    private final Predicate<LivingEntity> filter;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) { this(mob, type, mustSee, e -> true); }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> filter) {
        super(mob, mustSee);
        targetType = type;
        this.filter = filter;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    // Forge visibility: base 0.8 crouching, times invisibility scale (0.7 x worn armour share, at least 0.1).
    protected double visibility(LivingEntity t) {
        double base = t.m_20163_() ? 0.8 : 1.0;
        if (t.m_20145_()) {
            int worn = 0;
            for (EquipmentSlot s : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
                if (!t.m_6844_(s).m_41619_()) worn++;
            // The game also halves visibility when the target wears a head of the looking mob's
            // kind, which this stub skips.
            base *= 0.7 * Math.max(worn / 4.0, 0.1);
        }
        LivingEvent.LivingVisibilityEvent ev = new LivingEvent.LivingVisibilityEvent(t, f_26135_, base);
        MinecraftForge.EVENT_BUS.post(ev);
        return ev.getVisibilityModifier();
    }

    /** Follow range around the mob, 4 blocks up and down. */
    protected AABB searchArea(double r) {
        AABB b = f_26135_.m_20191_();
        return new AABB(b.f_82288_ - r, b.f_82289_ - 4, b.f_82290_ - r, b.f_82291_ + r, b.f_82292_ + 4, b.f_82293_ + r);
    }

    @Override
    public boolean m_8036_() {
        // Searches on a fixed every-sixth-call countdown, not on the game's random roll.
        if (cooldown > 0) { cooldown--; return false; }
        cooldown = 5;
        double r = m_7623_();
        AABB box = searchArea(r);
        target = null;
        double best = Double.MAX_VALUE;
        for (T t : f_26135_.m_9236_().m_6443_(targetType, box, e -> e != f_26135_ && filter.test(e))) {
            if (!valid(t) || f_26135_.m_7307_(t)) continue;
            double d = f_26135_.m_20280_(t);
            if (d >= best || mustSee && !f_26135_.m_21574_().m_148306_(t)) continue;
            // Unlike the game, this range has no two-block floor.
            double range = r * visibility(t);
            if (d <= range * range) { best = d; target = t; }
        }
        return target != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(target);
        super.m_8056_();
    }
}
