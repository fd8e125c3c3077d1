// Stand-in for the host (Minecraft/Forge): EnderMan.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.NeutralMob;

public class EnderMan extends Monster implements NeutralMob {
}
