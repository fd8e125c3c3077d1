// Stand-in for the host (Minecraft/Forge): AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
