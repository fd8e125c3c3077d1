// Stand-in for the host (Minecraft/Forge): CompoundTag.
package net.minecraft.nbt;

public class CompoundTag {
}
