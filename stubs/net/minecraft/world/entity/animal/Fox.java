// Stand-in for the host (Minecraft/Forge): a fox: stalking posture flags.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    private boolean stagedA, crouching, stagedB;

    public boolean m_28559_() {
        return stagedA;
    }

    public void m_28616_(boolean b) {
        stagedA = b;
    }

    @Override
    public boolean m_6047_() {
        return crouching;
    }

    public void m_28614_(boolean b) {
        crouching = b;
    }

    public boolean m_28557_() {
        return stagedB;
    }

    public void m_28612_(boolean b) {
        stagedB = b;
    }
}
