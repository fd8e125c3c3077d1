// Stand-in for the host (Minecraft/Forge): PathNavigation, walks the mob straight toward a destination at its speed via its move control.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    protected final Mob mob;
    private Vec3 dest;
    private double speed;
    private float nodeMultiplier = 1.0F;

    public PathNavigation(Mob mob, Level level) { this.mob = mob; }

    /** No path (false, destination dropped) to a spot with no room for the mob, such as inside a solid block. */
    public boolean m_26519_(double x, double y, double z, double speed) {
        dest = null;
        if (!mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82386_(x - mob.m_20185_(), y - mob.m_20186_(), z - mob.m_20189_()))) return false;
        dest = new Vec3(x, y, z);
        this.speed = speed;
        return true;
    }

    public boolean m_5624_(Entity e, double speed) { return m_26519_(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed); }
    public void m_26573_() { dest = null; }
    public boolean m_26571_() { return dest == null; }
    public boolean m_26572_() { return dest != null; }
    public void m_26529_(float mult) { nodeMultiplier = mult; }
    public void m_26566_() { nodeMultiplier = 1.0F; }
    public Vec3 destination() { return dest; }
    /** False for navigations that keep pressing against walls (climbers). */
    protected boolean endsAtWalls() { return true; }
    public float nodeMultiplier() { return nodeMultiplier; }

    // Each tick: hand the destination to the move control (walks at speed x movement speed); done within half a block,
    // or when a wall it cannot step over stops it on the ground (where a path to an unreachable spot ends).
    public void tick() {
        if (dest == null) return;
        double dx = dest.f_82479_ - mob.m_20185_(), dz = dest.f_82481_ - mob.m_20189_();
        if (dx * dx + dz * dz < 0.25 || mob.f_19862_ && mob.m_20096_() && endsAtWalls()) { dest = null; return; }
        mob.m_21566_().m_6849_(dest.f_82479_, dest.f_82480_, dest.f_82481_, speed);
    }
}
