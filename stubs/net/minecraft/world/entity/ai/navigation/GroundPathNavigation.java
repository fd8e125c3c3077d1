// Stand-in for the host (Minecraft/Forge): GroundPathNavigation, ground walking with an avoid-sun setting.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
    private boolean avoidSun;

    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    public void m_26490_(boolean avoid) { avoidSun = avoid; }
    public boolean avoidsSun() { return avoidSun; }
}
