// Stand-in for the host (Minecraft/Forge): Evoker.
package net.minecraft.world.entity.monster;

public class Evoker extends SpellcasterIllager {
}
