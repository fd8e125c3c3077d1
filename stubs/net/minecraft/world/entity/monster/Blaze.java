// Stand-in for the host (Minecraft/Forge): Blaze: melee attacker of players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Blaze extends Monster {
    public Blaze(EntityType<? extends Blaze> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { hostileGoals(true, true); }
}
