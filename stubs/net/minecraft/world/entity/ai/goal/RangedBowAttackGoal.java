// Stand-in for the host (Minecraft/Forge): RangedBowAttackGoal, keeps range, draws the held bow ~20 ticks and shoots.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.BowItem;

public class RangedBowAttackGoal<T extends Mob & RangedAttackMob> extends Goal {
    private final T mob;
    private final double speed;
    private final int interval;
    private final float radiusSqr;
    private int attackTime = -1, seeTime;

    public RangedBowAttackGoal(T mob, double speed, int interval, float radius) {
        this.mob = mob; this.speed = speed; this.interval = interval; this.radiusSqr = radius * radius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean holdingBow() { return mob.m_21205_().m_41720_() instanceof BowItem; }

    @Override public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_() && holdingBow(); }
    @Override public boolean m_8045_() { return (m_8036_() || !mob.m_21573_().m_26571_()) && holdingBow(); }
    @Override public void m_8041_() { seeTime = 0; attackTime = -1; mob.m_5810_(); mob.m_21573_().m_26573_(); }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        boolean sees = mob.m_21574_().m_148306_(t);
        seeTime = sees ? Math.max(seeTime, 0) + 1 : Math.min(seeTime, 0) - 1;
        // Once in range with the target seen for 20 ticks, Minecraft strafes around it, backs off
        // when close and faces it; this stub only stops.
        if (mob.m_20280_(t) <= radiusSqr && seeTime >= 20) mob.m_21573_().m_26573_();
        else mob.m_21573_().m_5624_(t, speed);
        if (mob.m_6117_()) {
            if (!sees && seeTime < -60) mob.m_5810_();
            else if (sees && mob.m_21252_() >= 20) {
                int drawn = mob.m_21252_();
                mob.m_5810_();
                mob.m_6504_(t, BowItem.m_40661_(drawn));
                attackTime = interval;
            }
        } else if (--attackTime <= 0 && seeTime >= -60) {
            mob.m_6672_(InteractionHand.MAIN_HAND);
        }
    }
}
