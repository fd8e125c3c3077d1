// Stand-in for the host (Minecraft/Forge): AttributeModifier.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
