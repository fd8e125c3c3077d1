// Stand-in for the host (Minecraft/Forge): TagKey.
package net.minecraft.tags;

public class TagKey<T> {
}
