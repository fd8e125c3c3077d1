// Stand-in for the host (Minecraft/Forge): a polar bear: rears up, fights back.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class PolarBear extends Animal implements NeutralMob {
    public PolarBear(EntityType<? extends PolarBear> type, Level level) {
        super(type, level);
    }

    private boolean standing;

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Unlike the game's polar bear, this one never targets foxes or players near its cubs.
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    public boolean m_29562_() {
        return standing;
    }

    public void m_29567_(boolean b) {
        standing = b;
    }
}
