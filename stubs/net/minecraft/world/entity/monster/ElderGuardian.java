// Stand-in for the host (Minecraft/Forge): ElderGuardian.
package net.minecraft.world.entity.monster;

public class ElderGuardian extends Guardian {
}
