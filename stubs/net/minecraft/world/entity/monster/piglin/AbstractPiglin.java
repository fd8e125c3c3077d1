// Stand-in for the host (Minecraft/Forge): AbstractPiglin: brain-driven (no goals, as in the game); converting flag; brain attack target (gold spares from piglins), fought in melee.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class AbstractPiglin extends Monster {
    private boolean converting;

    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) { super(type, level); }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        m_6274_().senseAttackTarget(this, 16, p -> this instanceof PiglinBrute || !PiglinAi.m_34808_(p));
        fight();
    }

    protected void fight() { m_6274_().meleeAttackTarget(this, 1.0); }

    public boolean m_34666_() { return converting; }
    public void setConverting(boolean c) { converting = c; }
}
