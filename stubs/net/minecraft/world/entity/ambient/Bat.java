// Stand-in for the host (Minecraft/Forge): a bat that can roost.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bat extends AmbientCreature {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    private boolean resting;

    public boolean m_27452_() {
        return resting;
    }

    public void m_27456_(boolean b) {
        resting = b;
    }
}
