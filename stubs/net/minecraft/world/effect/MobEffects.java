// Stand-in for the host (Minecraft/Forge): MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
}
