// Stand-in for the host (Minecraft/Forge): Ghast: flying hostile that targets players; charges (flag) and shoots fireballs at a seen target.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Ghast extends FlyingMob implements Enemy {
    private boolean charging;

    public Ghast(EntityType<? extends Ghast> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(7, new FireballGoal());
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16f));
        // The game only targets players within 4 blocks of its height and adds a float goal.
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean m_32756_() { return charging; }
    public void setCharging(boolean c) { charging = c; }

    /** Charges while the target is in sight within 64 blocks; shoots at 20, then rests 40 ticks. */
    private class FireballGoal extends Goal {
        private int charge;
        FireballGoal() { m_7021_(EnumSet.of(Flag.LOOK)); }
        /**
         * The game keeps the goal out of range and lets the charge decay, but here the goal stops.
         */
        @Override public boolean m_8036_() { LivingEntity t = m_5448_(); return t != null && t.m_6084_() && m_20280_(t) < 64 * 64; }
        @Override public void m_8056_() { charge = 0; }
        @Override public void m_8041_() { charging = false; }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            if (m_21574_().m_148306_(t)) {
                m_21563_().m_24960_(t, 10f, 10f);
                if (++charge == 20) {
                    RangedAttackMob.launch(Ghast.this, EntityType.FIREBALL.create(m_9236_()), t, 1.0f, 0f);
                    charge = -40;
                }
            } else if (charge > 0) charge--;
            charging = charge > 10;
        }
    }
}
