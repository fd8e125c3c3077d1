// Stand-in for the host (Minecraft/Forge): a wolf: fights, tilts its head when interested.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Wolf extends TamableAnimal implements NeutralMob {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    private boolean interested;

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // The game's wolf also alerts its pack when hurt and defends its owner.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
    }

    public boolean m_30429_() {
        return interested;
    }

    public void m_30444_(boolean b) {
        interested = b;
    }
}
