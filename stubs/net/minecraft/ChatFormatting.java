// Stand-in for the host (Minecraft/Forge): chat colours; as text each is its section-sign formatting code.
package net.minecraft;

public enum ChatFormatting {
    GOLD('6'), AQUA('b');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    @Override
    public String toString() { return "\u00a7" + code; }
}
