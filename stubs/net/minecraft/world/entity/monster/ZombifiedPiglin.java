// Stand-in for the host (Minecraft/Forge): ZombifiedPiglin: neutral zombie; a target angers it for 20 to 40 seconds, and when hurt it fights back and alerts the zombified piglins around.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements NeutralMob {
    private int angerTicks;

    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.0, false));
        f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this).alertOthers());
    }

    @Override public boolean m_21660_() { return angerTicks > 0; }

    @Override
    public void m_6710_(LivingEntity t) {
        if (t != null) angerTicks = 400 + random.m_188503_(401);
        super.m_6710_(t);
    }

    /** The anger runs down; when it is over the target is dropped. */
    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (angerTicks > 0 && --angerTicks == 0) m_6710_(null);
    }
}
