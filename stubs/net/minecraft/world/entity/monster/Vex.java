// Stand-in for the host (Minecraft/Forge): Vex: melee attacker with a charging flag.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    private boolean charging;

    public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { hostileGoals(true, true); }

    public boolean m_34028_() { return charging; }
    public void setCharging(boolean c) { charging = c; }
}
