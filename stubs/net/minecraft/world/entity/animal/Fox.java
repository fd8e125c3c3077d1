// Stand-in for the host (Minecraft/Forge): Fox.
package net.minecraft.world.entity.animal;

public class Fox extends Animal {
}
