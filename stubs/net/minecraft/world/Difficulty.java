// Stand-in for the host (Minecraft/Forge): game difficulty levels with their numeric id.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD;

    public int m_19028_() { return ordinal(); }
}
