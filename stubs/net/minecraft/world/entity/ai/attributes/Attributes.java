// Stand-in for the host (Minecraft/Forge): Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
