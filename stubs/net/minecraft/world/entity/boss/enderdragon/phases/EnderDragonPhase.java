// Stand-in for the host (Minecraft/Forge): EnderDragonPhase.
package net.minecraft.world.entity.boss.enderdragon.phases;

public class EnderDragonPhase<T> {
}
