// Stand-in for the host (Minecraft/Forge): Hoglin: brain-driven animal (no attack goals, as in the game); converting and fight flags; brain attack target, fought in melee.
package net.minecraft.world.entity.monster.hoglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class Hoglin extends Animal implements Enemy {
    private boolean converting, willFight = true;

    public Hoglin(EntityType<? extends Hoglin> type, Level level) { super(type, level); }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        m_6274_().senseAttackTarget(this, 16, p -> true);
        m_6274_().meleeAttackTarget(this, 1.0);
    }

    public boolean m_34554_() { return converting; }
    public void setConverting(boolean c) { converting = c; }
    public boolean m_34552_() { return willFight; }
    public void setWillFight(boolean f) { willFight = f; }
}
