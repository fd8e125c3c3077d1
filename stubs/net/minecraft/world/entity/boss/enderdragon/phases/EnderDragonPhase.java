// Stand-in for the host (Minecraft/Forge): EnderDragonPhase: the dragon's phases; a phase is either perched (sitting) or flying.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase {
    public static final EnderDragonPhase f_31381_ = new EnderDragonPhase(false);
    public static final EnderDragonPhase PERCHED = new EnderDragonPhase(true);

    private final boolean sitting;

    private EnderDragonPhase(boolean sitting) { this.sitting = sitting; }

    public boolean m_7080_() { return sitting; }
}
