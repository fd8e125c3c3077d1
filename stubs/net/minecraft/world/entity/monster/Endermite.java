// Stand-in for the host (Minecraft/Forge): Endermite: melee attacker of players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Endermite extends Monster {
    public Endermite(EntityType<? extends Endermite> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { hostileGoals(true, true); }

    @Override public MobType m_6336_() { return MobType.f_21642_; }
}
