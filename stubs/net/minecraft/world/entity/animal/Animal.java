// Stand-in for the host (Minecraft/Forge): an animal: strolls, breeding readiness counts down.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    private int inLove;

    @Override
    protected void m_8099_() {
        // The game's Animal registers no goals, so no subclass inherits a stroll from it.
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (inLove > 0) inLove--;
    }

    public boolean m_27593_() {
        return inLove > 0;
    }

    public void setInLove(int ticks) {
        inLove = ticks;
    }
}
