// Stand-in for the host (Minecraft/Forge): Attribute.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
