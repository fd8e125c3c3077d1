// Stand-in for the host (Minecraft/Forge): ChatFormatting.
package net.minecraft;

public enum ChatFormatting {
    GOLD, AQUA;
}
