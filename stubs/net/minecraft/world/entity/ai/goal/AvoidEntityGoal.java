// Stand-in for the host (Minecraft/Forge): AvoidEntityGoal, runs from the nearest entity of a class that comes close.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeed, sprintSpeed;
    protected T toAvoid;
    private Vec3 flee;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeed, double sprintSpeed) {
        this.mob = mob; this.avoidClass = avoidClass; this.maxDist = maxDist; this.walkSpeed = walkSpeed; this.sprintSpeed = sprintSpeed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        toAvoid = null;
        double best = maxDist * maxDist;
        AABB box = new AABB(mob.m_20185_() - maxDist, mob.m_20186_() - 3, mob.m_20189_() - maxDist, mob.m_20185_() + maxDist, mob.m_20186_() + 3, mob.m_20189_() + maxDist);
        for (T e : mob.m_9236_().m_45976_(avoidClass, box)) {
            double d = mob.m_20280_(e);
            if (e != mob && e.m_6084_() && d <= best) { best = d; toAvoid = e; }
        }
        if (toAvoid == null) return false;
        flee = DefaultRandomPos.m_148407_(mob, 16, 7, toAvoid.m_20182_());
        // Minecraft also requires a path to the flee point to be found before the goal starts.
        return flee != null && flee.m_82557_(toAvoid.m_20182_()) > best;
    }

    @Override public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }

    @Override
    public void m_8056_() {
        // Speed is chosen once here; Minecraft rechecks it every tick, sprinting within 7 blocks
        // and walking beyond.
        double speed = mob.m_20280_(toAvoid) < 49.0 ? sprintSpeed : walkSpeed;
        mob.m_21573_().m_26519_(flee.f_82479_, flee.f_82480_, flee.f_82481_, speed);
    }

    @Override public void m_8041_() { toAvoid = null; }
}
