// Stand-in for the host (Minecraft/Forge): DefaultRandomPos, random standable points near a mob (away from / toward a spot).
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DefaultRandomPos {
    public static Vec3 m_148407_(PathfinderMob mob, int h, int v, Vec3 away) { return find(mob, h, v, away, -1); }

    // dir: -1 away from ref, 1 toward ref, 0 anywhere. 10 tries, each landing on the floor within v of the mob.
    static Vec3 find(PathfinderMob mob, int h, int v, Vec3 ref, int dir) {
        Level level = mob.m_9236_();
        double mx = mob.m_20185_(), my = mob.m_20186_(), mz = mob.m_20189_();
        for (int i = 0; i < 10; i++) {
            int ox = mob.m_217043_().m_188503_(2 * h + 1) - h, oz = mob.m_217043_().m_188503_(2 * h + 1) - h;
            if (ox == 0 && oz == 0) continue;
            if (dir != 0 && ref != null && dir * (ox * (ref.f_82479_ - mx) + oz * (ref.f_82481_ - mz)) <= 0) continue;
            int x = (int) Math.floor(mx) + ox, z = (int) Math.floor(mz) + oz;
            for (int y = (int) Math.floor(my) + v; y >= (int) Math.floor(my) - v; y--) {
                BlockPos at = new BlockPos(x, y, z), below = new BlockPos(x, y - 1, z);
                if (level.m_8055_(at).m_60812_(level, at).m_83281_() && !level.m_8055_(below).m_60812_(level, below).m_83281_())
                    return new Vec3(x + 0.5, y, z + 0.5);
            }
        }
        return null;
    }
}
