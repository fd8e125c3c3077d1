// Stand-in for the host (Minecraft/Forge): a block plus its property values; answers the shape and tag queries.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) { this.block = block; this.values = Map.copyOf(values); }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block b) { return block == b; }
    /**
     * Only AIR counts as air in this stub; Minecraft also treats cave air and void air as air.
     */
    public boolean m_60795_() { return block == Blocks.AIR; }
    public boolean m_204336_(TagKey<Block> tag) { return tag.contains(block); }
    public int m_60791_() { return block.lightEmission; }
    public FluidState fluid() { return block.fluid.defaultFluidState(); }

    public <T extends Comparable<T>> T m_61143_(Property<T> p) {
        Object v = values.get(p);
        if (v == null) throw new IllegalArgumentException("No property " + p + " on " + block);
        @SuppressWarnings("unchecked") T t = (T) v;
        return t;
    }

    public <T extends Comparable<T>> BlockState m_61124_(Property<T> p, T v) {
        Map<Property<?>, Comparable<?>> m = new HashMap<>(values);
        // Any property is accepted here, whereas Minecraft throws IllegalArgumentException for a
        // property the block's states do not have.
        m.put(p, v);
        return new BlockState(block, m);
    }

    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return new VoxelShape(block.height(this)); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return block.height(this) >= 1; }
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
        double h = block.height(this);
        return face == Direction.DOWN ? h > 0 : h >= 1;
    }

    @Override public boolean equals(Object o) { return o instanceof BlockState s && s.block == block && s.values.equals(values); }
    @Override public int hashCode() { return block.hashCode() * 31 + values.hashCode(); }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
