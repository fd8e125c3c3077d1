// Stand-in for the host (Minecraft/Forge): Guardian: locks its laser on a near target and hits it when charged.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import java.util.EnumSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Guardian extends Monster {
    private LivingEntity laserTarget;

    public Guardian(EntityType<? extends Guardian> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new LaserGoal());
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 1.0));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean m_32855_() { return laserTarget != null; }

    private class LaserGoal extends Goal {
        private int charge;
        LaserGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
        @Override public boolean m_8036_() { LivingEntity t = m_5448_(); return t != null && t.m_6084_() && m_20280_(t) < 225; }
        @Override public void m_8056_() { charge = 0; laserTarget = m_5448_(); m_21573_().m_26573_(); }
        @Override public void m_8041_() { laserTarget = null; }
        @Override public void m_8037_() {
            // The game breaks off without line of sight, charges 60 ticks for elder guardians and
            // scales damage by difficulty; here every guardian hits for 6 each 80 ticks.
            if (++charge >= 80) { laserTarget.m_6469_(new DamageSource(Guardian.this), 6f); charge = 0; }
        }
    }

    @Override public MobType m_6336_() { return MobType.f_21644_; }
}
