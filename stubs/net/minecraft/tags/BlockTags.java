// Stand-in for the host (Minecraft/Forge): BlockTags.
package net.minecraft.tags;

public class BlockTags {
}
