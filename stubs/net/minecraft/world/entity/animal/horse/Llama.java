// Stand-in for the host (Minecraft/Forge): Llama.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.animal.Animal;

public class Llama extends Animal {
}
