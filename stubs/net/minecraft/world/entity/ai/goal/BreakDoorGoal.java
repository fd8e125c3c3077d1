// Stand-in for the host (Minecraft/Forge): BreakDoorGoal, a door-interact goal limited to the allowed difficulties.
package net.minecraft.world.entity.ai.goal;

import java.util.function.Predicate;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Mob;

public class BreakDoorGoal extends DoorInteractGoal {
    private final Predicate<Difficulty> validDifficulty;

    public BreakDoorGoal(Mob mob, Predicate<Difficulty> validDifficulty) { super(mob); this.validDifficulty = validDifficulty; }

    @Override public boolean m_8036_() { return validDifficulty.test(mob.m_9236_().m_46791_()) && super.m_8036_(); }
    @Override public boolean m_8045_() { return validDifficulty.test(mob.m_9236_().m_46791_()) && super.m_8045_(); }
}
