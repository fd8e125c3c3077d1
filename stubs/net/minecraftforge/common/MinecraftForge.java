// Stand-in for the host (Minecraft/Forge): MinecraftForge.
package net.minecraftforge.common;

public class MinecraftForge {
}
