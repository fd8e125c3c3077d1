// Stand-in for the host (Minecraft/Forge): MobEffectInstance.
package net.minecraft.world.effect;

public class MobEffectInstance {
}
