// Stand-in for the host (Minecraft/Forge): LookAtPlayerGoal, sometimes turns to face the nearest entity of a class nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float dist;
    protected LivingEntity lookAt;
    private int time;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> type, float dist) {
        this.mob = mob; this.lookAtType = type; this.dist = dist;
        m_7021_(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (mob.m_217043_().m_188501_() >= 0.02F) return false;
        // Minecraft first takes the mob's own attack target when it has one; this stub always
        // searches.
        lookAt = null;
        double best = dist * dist;
        AABB box = new AABB(mob.m_20185_() - dist, mob.m_20186_() - 3, mob.m_20189_() - dist, mob.m_20185_() + dist, mob.m_20186_() + 3, mob.m_20189_() + dist);
        for (LivingEntity e : mob.m_9236_().m_45976_(lookAtType, box)) {
            double d = mob.m_20280_(e);
            if (e != mob && e.m_6084_() && d <= best) { best = d; lookAt = e; }
        }
        return lookAt != null;
    }

    @Override public boolean m_8045_() { return lookAt != null && lookAt.m_6084_() && time > 0 && mob.m_20280_(lookAt) <= dist * dist; }
    @Override public void m_8056_() { time = 40 + mob.m_217043_().m_188503_(40); }
    @Override public void m_8041_() { lookAt = null; }

    @Override
    public void m_8037_() {
        time--;
        double dx = lookAt.m_20185_() - mob.m_20185_(), dz = lookAt.m_20189_() - mob.m_20189_();
        // Minecraft aims through the look control at eye height; here one angle is set from
        // horizontal offsets.
        mob.m_146922_((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
    }
}
