// Stand-in for the host (Minecraft/Forge): Blaze: melee attacker that falls slowly (hovers); in sight of its target it charges (reads as on fire), shoots three fireballs, rests; hurt by water.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Blaze extends Monster {
    private boolean charged;

    public Blaze(EntityType<? extends Blaze> type, Level level) { super(type, level); }

    @Override public boolean m_6126_() { return true; } // hurt by water

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new FireballGoal());
        hostileGoals(true, true);
    }

    @Override public boolean m_6060_() { return charged; }

    /** 60 ticks of warm-up in sight of the target, charged for the three shots 6 ticks apart, then 40 ticks of rest. */
    private class FireballGoal extends Goal {
        private int step;
        @Override public boolean m_8036_() { LivingEntity t = m_5448_(); return t != null && t.m_6084_() && m_20280_(t) < 48 * 48; }
        @Override public void m_8041_() { charged = false; step = 0; }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            if (!m_21574_().m_148306_(t)) return;
            charged = ++step > 60;
            if (charged && (step - 60) % 6 == 0) RangedAttackMob.launch(Blaze.this, EntityType.FIREBALL.create(m_9236_()), t, 1.0f, 0f);
            if (step >= 78) { step = -40; charged = false; }
        }
    }

    /** Falls slowly: a downward speed keeps 60% each tick in the air. */
    @Override
    protected void aiStep() {
        super.aiStep();
        if (!m_20096_() && m_20184_().f_82480_ < 0) m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ * 0.6, m_20184_().f_82481_);
    }
}
