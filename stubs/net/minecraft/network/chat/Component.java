// Stand-in for the host (Minecraft/Forge): Component.
package net.minecraft.network.chat;

public interface Component {
}
