// Stand-in for the host (Minecraft/Forge): BlockPathTypes.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    WALKABLE, WATER, DANGER_FIRE, DAMAGE_FIRE, DANGER_OTHER, DAMAGE_OTHER, DANGER_POWDER_SNOW;
}
