// Stand-in for the host (Minecraft/Forge): HurtByTargetGoal, targets the mob that last hurt it (except ignored classes), optionally alerting same-kind mobs around.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] ignored;
    private int lastTimestamp;
    private boolean alertOthers;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... ignored) {
        super(mob, true);
        this.ignored = ignored;
        m_7021_(EnumSet.of(Flag.TARGET));
    }

    /** On start, also gives the attacker as target to the mobs of the same kind within follow range that have none. */
    public HurtByTargetGoal alertOthers() { alertOthers = true; return this; }

    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (attacker == null || f_26135_.m_21213_() == lastTimestamp) return false;
        for (Class<?> c : ignored) if (c.isInstance(attacker)) return false;
        return valid(attacker);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        f_26137_ = f_26135_.m_5448_();
        lastTimestamp = f_26135_.m_21213_();
        unseenMemoryTicks = 300;
        if (alertOthers && f_26137_ != null) {
            double r = m_7623_();
            for (Mob m : f_26135_.m_9236_().m_6443_(f_26135_.getClass(), f_26135_.m_20191_().m_82377_(r, 10, r), m -> m != f_26135_ && m.m_5448_() == null))
                m.m_6710_(f_26137_);
        }
        super.m_8056_();
    }
}
