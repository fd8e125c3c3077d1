// Stand-in for the host (Minecraft/Forge): makes a mob jump on its next tick when on the ground.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) { this.mob = mob; }

    public void m_24901_() { jump = true; }

    public void tick() {
        if (jump && mob.m_20096_()) mob.m_20334_(mob.m_20184_().f_82479_, 0.42, mob.m_20184_().f_82481_);
        jump = false;
    }
}
