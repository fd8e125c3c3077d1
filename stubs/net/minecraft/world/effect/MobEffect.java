// Stand-in for the host (Minecraft/Forge): MobEffect.
package net.minecraft.world.effect;

public class MobEffect {
}
