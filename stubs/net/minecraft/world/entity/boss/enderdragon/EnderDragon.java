// Stand-in for the host (Minecraft/Forge): EnderDragon: phase-driven boss (no goals, as in the game) with a phase manager holding its current phase.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

public class EnderDragon extends Mob implements Enemy {
    private final PhaseManager phases = new PhaseManager();

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) { super(type, level); }

    public PhaseManager m_31157_() { return phases; }

    public static class PhaseManager {
        private EnderDragonPhase current = EnderDragonPhase.f_31381_;

        public EnderDragonPhase m_31415_() { return current; }
        public void m_31416_(EnderDragonPhase p) { current = p; }
    }
}
