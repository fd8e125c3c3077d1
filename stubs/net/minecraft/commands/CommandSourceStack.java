// Stand-in for the host (Minecraft/Forge): CommandSourceStack.
package net.minecraft.commands;

public class CommandSourceStack {
}
