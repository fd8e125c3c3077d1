// Stand-in for the host (Minecraft/Forge): a mob's line-of-sight checks, cached for the current tick.
package net.minecraft.world.entity.ai.sensing;

import it.unimi.dsi.fastutil.ints.Int2BooleanOpenHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;
    private final Int2BooleanOpenHashMap seen = new Int2BooleanOpenHashMap();

    public Sensing(Mob mob) { this.mob = mob; }

    public void tick() { seen.clear(); }

    public boolean m_148306_(Entity e) {
        if (e.m_19879_() < 0) return mob.m_142582_(e);
        return seen.computeIfAbsent(e.m_19879_(), id -> mob.m_142582_(e));
    }
}
