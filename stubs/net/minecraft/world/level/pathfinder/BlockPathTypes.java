// Stand-in for the host (Minecraft/Forge): path node kinds that a mob keeps a pathfinding malus for.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    WALKABLE, WATER, DANGER_FIRE, DAMAGE_FIRE, DANGER_OTHER, DAMAGE_OTHER, DANGER_POWDER_SNOW;
}
