// Stand-in for the host (Minecraft/Forge): SpellcasterIllager.
package net.minecraft.world.entity.monster;

public class SpellcasterIllager extends AbstractIllager {
}
