// Stand-in for the host (Minecraft/Forge): registry type marker (keys only; the stand-in has no registry contents).
package net.minecraft.core;

public interface Registry<T> {
}
