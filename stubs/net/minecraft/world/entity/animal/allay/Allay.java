// Stand-in for the host (Minecraft/Forge): an allay; strolls; collects items like the one it holds.
package net.minecraft.world.entity.animal.allay;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class Allay extends PathfinderMob {
    public Allay(EntityType<? extends Allay> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        // The game's allay runs on its brain and adds no goals; this stub adds a stroll goal.
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        m_6274_().collectWantedItems(this, s -> !m_21205_().m_41619_() && s.m_41720_() == m_21205_().m_41720_());
    }
}
