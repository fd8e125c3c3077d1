// Stand-in for the host (Minecraft/Forge): IronGolem.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.NeutralMob;

public class IronGolem extends AbstractGolem implements NeutralMob {
}
