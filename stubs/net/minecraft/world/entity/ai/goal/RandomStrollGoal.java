// Stand-in for the host (Minecraft/Forge): RandomStrollGoal, now and then walks to a random ground spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.phys.Vec3;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speed;
    private Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speed) {
        this.mob = mob; this.speed = speed;
        m_7021_(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        // Minecraft also refuses for a mob idle 100 ticks or more, or one with a controlling
        // passenger.
        if (mob.m_217043_().m_188503_(120) != 0) return false;
        wanted = LandRandomPos.getPos(mob, 10, 7);
        return wanted != null;
    }

    @Override public boolean m_8045_() { return !mob.m_21573_().m_26571_(); }
    @Override public void m_8056_() { mob.m_21573_().m_26519_(wanted.f_82479_, wanted.f_82480_, wanted.f_82481_, speed); }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
}
