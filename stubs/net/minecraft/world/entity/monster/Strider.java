// Stand-in for the host (Minecraft/Forge): Strider: an animal that is cold out of lava; hurt by water.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Strider extends Animal {
    public Strider(EntityType<? extends Strider> type, Level level) { super(type, level); }

    public boolean m_33935_() { return !m_20077_(); }

    @Override public boolean m_6126_() { return true; } // hurt by water
}
