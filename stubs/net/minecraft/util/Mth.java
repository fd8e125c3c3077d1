// Stand-in for the host (Minecraft/Forge): Mth.
package net.minecraft.util;

public class Mth {
}
