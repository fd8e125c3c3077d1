// Stand-in for the host (Minecraft/Forge): a block kind: id, collision height (0 = passable, 1 = full cube), fluid, light.
package net.minecraft.world.level.block;

import java.util.Map;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    public final String id;
    public final Fluid fluid;
    public final int lightEmission;
    private final double height;
    protected BlockState defaultState = new BlockState(this, Map.of());

    public Block(String id, double height, Fluid fluid, int lightEmission) {
        this.id = id; this.height = height; this.fluid = fluid; this.lightEmission = lightEmission;
    }
    public Block(String id, double height) { this(id, height, Fluid.EMPTY, 0); }

    public BlockState m_49966_() { return defaultState; }

    /** Collision height of a state of this block. */
    public double height(BlockState state) { return height; }

    @Override public String toString() { return id; }
}
