// Stand-in for the host (Minecraft/Forge): a snow golem; strolls; hurt by water.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class SnowGolem extends AbstractGolem {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    @Override public boolean m_6126_() { return true; } // hurt by water
}
