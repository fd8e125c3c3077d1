// Stand-in for the host (Minecraft/Forge): a block's collision shape, a box from the cell floor up to a height.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;

public class VoxelShape {
    private final double height;

    public VoxelShape(double height) { this.height = height; }

    public boolean m_83281_() { return height <= 0; }
    public double m_83297_(Direction.Axis axis) { return m_83281_() ? 0 : axis == Direction.Axis.Y ? height : 1; }
}
