// Stand-in for the host (Minecraft/Forge): Raider: current raid, patrol leader flag, celebrating flag.
package net.minecraft.world.entity.raid;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Raider extends Monster {
    private Raid raid;
    private boolean leader, celebrating;

    public Raider(EntityType<? extends Raider> type, Level level) { super(type, level); }

    public Raid m_37885_() { return raid; }
    public void setRaid(Raid r) { raid = r; }
    /**
     * Any set raid counts; the host also requires it to be active.
     */
    public boolean m_37886_() { return raid != null; }
    public boolean m_37888_() { return celebrating; }
    public void m_37899_(boolean c) { celebrating = c; }
    public boolean m_33067_() { return leader; }
    public void setPatrolLeader(boolean l) { leader = l; }
}
