// Stand-in for the host (Minecraft/Forge): MemoryModuleType.
package net.minecraft.world.entity.ai.memory;

public class MemoryModuleType<U> {
}
