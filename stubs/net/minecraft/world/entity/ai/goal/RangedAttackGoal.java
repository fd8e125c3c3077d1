// Stand-in for the host (Minecraft/Forge): RangedAttackGoal, closes to range and performs a ranged attack every interval.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;

public class RangedAttackGoal extends Goal {
    private final Mob mob;
    private final RangedAttackMob shooter;
    private final double speed;
    private final int interval;
    private final float radius;
    private int attackTime = -1, seeTime;

    public RangedAttackGoal(RangedAttackMob shooter, double speed, int interval, float radius) {
        this.shooter = shooter; this.mob = (Mob) shooter; this.speed = speed; this.interval = interval; this.radius = radius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_(); }
    @Override public boolean m_8045_() { return m_8036_() || !mob.m_21573_().m_26571_(); }
    @Override public void m_8041_() { seeTime = 0; attackTime = -1; mob.m_21573_().m_26573_(); }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        double d = mob.m_20280_(t);
        boolean sees = mob.m_21574_().m_148306_(t);
        seeTime = sees ? seeTime + 1 : 0;
        if (d <= radius * radius && seeTime >= 5) mob.m_21573_().m_26573_();
        else mob.m_21573_().m_5624_(t, speed);
        if (--attackTime == 0) {
            if (!sees) return;
            float power = (float) Math.max(0.1, Math.min(1.0, Math.sqrt(d) / radius));
            shooter.m_6504_(t, power);
            // Minecraft spreads the next delay between a minimum and maximum interval by distance,
            // and turns the mob to look at the target each tick; this stub uses one fixed
            // interval.
            attackTime = interval;
        } else if (attackTime < 0) {
            attackTime = interval;
        }
    }
}
