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

    /** Refused (false, destination dropped) while the mob cannot path now; a spot it cannot reach still gets a move (it walks as near as it can). */
    public boolean m_26519_(double x, double y, double z, double speed) { return moveTo(x, y, z, speed, canPathNow()); }

    /** A climber heads for the entity's spot even when it cannot path now. */
    public boolean m_5624_(Entity e, double speed) { return moveTo(e.m_20185_(), e.m_20186_(), e.m_20189_(), speed, canPathNow() || !endsAtWalls()); }

    private boolean moveTo(double x, double y, double z, double speed, boolean allowed) {
        dest = allowed ? new Vec3(x, y, z) : null;
        this.speed = speed;
        return allowed;
    }

    /** On the ground, in water or lava, riding, or flying (no gravity). */
    private boolean canPathNow() { return mob.m_20096_() || mob.m_20069_() || mob.m_20077_() || mob.m_20159_() || mob.isNoGravity(); }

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
