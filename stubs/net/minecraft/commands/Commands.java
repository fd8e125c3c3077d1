// Stand-in for the host (Minecraft/Forge): Commands.
package net.minecraft.commands;

public class Commands {
}
