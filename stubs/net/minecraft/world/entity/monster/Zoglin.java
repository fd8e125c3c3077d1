// Stand-in for the host (Minecraft/Forge): Zoglin: brain-driven attacker (no goals, as in the game); its brain takes a seen player as attack target and fights it in melee.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Zoglin extends Monster {
    public Zoglin(EntityType<? extends Zoglin> type, Level level) { super(type, level); }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        m_6274_().senseAttackTarget(this, 16, p -> true);
        m_6274_().meleeAttackTarget(this, 1.0);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
