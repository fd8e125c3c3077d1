// Stand-in for the host (Minecraft/Forge): Registries.
package net.minecraft.core.registries;

public class Registries {
}
