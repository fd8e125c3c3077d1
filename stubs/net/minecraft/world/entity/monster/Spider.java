// Stand-in for the host (Minecraft/Forge): Spider: melee attacker that keeps pressing toward walls and climbs them; hunts only in the dark.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Spider extends Monster {
    public Spider(EntityType<? extends Spider> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, true));
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8f));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new DarkTargetGoal<>(this, Player.class));
        f_21346_.m_25352_(3, new DarkTargetGoal<>(this, IronGolem.class));
    }

    /** Its path does not end at a wall: it keeps walking into it, so it climbs. */
    @Override
    protected PathNavigation m_6037_(Level level) {
        return new GroundPathNavigation(this, level) { @Override protected boolean endsAtWalls() { return false; } };
    }

    /** Picks targets only while its light is below half. */
    private static class DarkTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
        DarkTargetGoal(Spider spider, Class<T> type) { super(spider, type, true); }
        @Override public boolean m_8036_() { return f_26135_.m_213856_() < 0.5f && super.m_8036_(); }
    }

    public boolean m_6147_() { return f_19862_; }

    @Override public MobType m_6336_() { return MobType.f_21642_; }
}
