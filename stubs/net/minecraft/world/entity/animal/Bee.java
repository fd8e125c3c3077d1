// Stand-in for the host (Minecraft/Forge): a bee; stings back.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Bee extends Animal {
    public Bee(EntityType<? extends Bee> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // The game's bee alerts other bees when hurt; this plain goal alerts none.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    @Override public MobType m_6336_() { return MobType.f_21642_; }
}
