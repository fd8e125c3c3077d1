// Stand-in for the host (Minecraft/Forge): the fluid in a block cell.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class FluidState {
    private final Fluid fluid;

    FluidState(Fluid fluid) { this.fluid = fluid; }

    public Fluid m_76152_() { return fluid; }
    public boolean m_76178_() { return fluid == Fluid.EMPTY; }
    public boolean m_205070_(TagKey<Fluid> tag) { return tag.contains(fluid); }

    /** Flow: toward the open, fluid-free horizontal neighbours the fluid would spread into. */
    public Vec3 m_76179_(BlockGetter level, BlockPos pos) {
        if (m_76178_()) return Vec3.f_82478_;
        // Minecraft weighs neighbours by fluid height and adds a downward pull for falling fluid;
        // here each open, fluid-free neighbour counts one unit.
        double x = 0, z = 0;
        for (Direction d : new Direction[] {Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST}) {
            BlockPos n = new BlockPos(pos.m_123341_() + d.m_122429_(), pos.m_123342_(), pos.m_123343_() + d.m_122431_());
            var s = level.m_8055_(n);
            if (s.m_60812_(level, n).m_83281_() && s.fluid().m_76178_()) { x += d.m_122429_(); z += d.m_122431_(); }
        }
        double len = Math.sqrt(x * x + z * z);
        return len == 0 ? Vec3.f_82478_ : new Vec3(x / len, 0, z / len);
    }
}
