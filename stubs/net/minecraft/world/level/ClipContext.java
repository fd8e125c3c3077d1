// Stand-in for the host (Minecraft/Forge): ClipContext.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public class ClipContext {
    public enum Block { COLLIDER, OUTLINE, VISUAL }
    public enum Fluid { NONE, SOURCE_ONLY, ANY }
}
