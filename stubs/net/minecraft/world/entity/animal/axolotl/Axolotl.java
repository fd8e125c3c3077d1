// Stand-in for the host (Minecraft/Forge): an axolotl: plays dead for a while when badly hurt in water.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Axolotl extends Animal {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    private int playDead;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (playDead > 0) playDead--;
        else if (f_20916_ > 0 && m_20072_() && m_21223_() < m_21233_() / 3f) playDead = 200;
    }

    public boolean m_149175_() {
        return playDead > 0;
    }
}
