// Stand-in for the host (Minecraft/Forge): lit TNT: the fuse counts down, at 0 it explodes (discarded; no block damage).
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) { super(type, level); }

    public PrimedTnt(Level level, double x, double y, double z) {
        this(EntityType.TNT, level);
        moveTo(x, y, z);
    }

    public int m_32100_() { return fuse; }
    public void setFuse(int ticks) { fuse = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (--fuse <= 0) m_146870_();
    }
}
