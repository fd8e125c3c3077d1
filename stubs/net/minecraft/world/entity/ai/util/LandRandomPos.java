// Stand-in for the host (Minecraft/Forge): LandRandomPos, random ground points near a mob toward a spot or anywhere.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class LandRandomPos {
    public static Vec3 m_148492_(PathfinderMob mob, int h, int v, Vec3 toward) { return DefaultRandomPos.find(mob, h, v, toward, 1); }
    public static Vec3 getPos(PathfinderMob mob, int h, int v) { return DefaultRandomPos.find(mob, h, v, null, 0); }
}
