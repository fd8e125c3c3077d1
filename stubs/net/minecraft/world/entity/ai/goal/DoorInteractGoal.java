// Stand-in for the host (Minecraft/Forge): DoorInteractGoal, active while a blocked mob stands at a door.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.phys.Vec3;

public class DoorInteractGoal extends Goal {
    protected final Mob mob;
    protected BlockPos doorPos;

    public DoorInteractGoal(Mob mob) { this.mob = mob; }

    protected boolean isDoor(BlockPos pos) { return mob.m_9236_().m_8055_(pos).m_60734_() instanceof DoorBlock; }

    // The block one step ahead along the mob's movement, at feet height.
    @Override
    public boolean m_8036_() {
        if (!mob.f_19862_) return false;
        Vec3 v = mob.m_20184_();
        double len = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (len < 1.0E-4) return false;
        doorPos = BlockPos.m_274561_(mob.m_20185_() + v.f_82479_ / len, mob.m_20186_(), mob.m_20189_() + v.f_82481_ / len);
        return isDoor(doorPos);
    }

    @Override public boolean m_8045_() { return doorPos != null && isDoor(doorPos) && mob.m_20275_(doorPos.m_123341_() + 0.5, mob.m_20186_(), doorPos.m_123343_() + 0.5) < 4.0; }
}
