// Stand-in for the host (Minecraft/Forge): TraderLlama.
package net.minecraft.world.entity.animal.horse;

public class TraderLlama extends Llama {
}
