// Stand-in for the host (Minecraft/Forge): EnderMan: neutral melee mob, fights back when hurt.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.NeutralMob;

public class EnderMan extends Monster implements NeutralMob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { hostileGoals(true, false); }
}
