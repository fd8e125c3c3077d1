/*
 * Brains are bucketed by the chunk cell under their x/z position, and `query` then collects those
 * within a sphere around a point. Each `rebuild` snapshots positions, so `query` widens its cell
 * range by `MARGIN` and re-checks removal and exact 3D distance against live positions.
 */
package com.galnefen.core;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;

/**
 * Buckets brains by chunk coordinates (16-block cells).
 *
 * Rebuild clears lists in-place and query writes into a caller-provided output buffer.
 */
public final class SpatialGrid {

    /**
     * Padding in blocks added to the query range on both sides, so a mob that crossed a cell
     * boundary since the last rebuild is still found in its old cell.
     */
    private static final double MARGIN = 4.0;

    /**
     * Keyed by the packed chunk coordinate; lists stay in the map after being emptied so they can
     * be reused.
     */
    private final Long2ObjectOpenHashMap<ArrayList<MobBrain>> cells = new Long2ObjectOpenHashMap<>();
    /**
     * Counts rebuilds so that every 30th one prunes empty cells.
     */
    private int rebuilds;

    public void rebuild(Collection<MobBrain> brains) {
        // Clearing each list rather than the map keeps the allocated lists for refilling below.
        ObjectIterator<ArrayList<MobBrain>> it = cells.values().iterator();
        while (it.hasNext()) it.next().clear();
        for (MobBrain b : brains) {
            if (b.removed) continue;
            // Floor then arithmetic shift gives floor division by 16, so block x = -1 lands in
            // cell -1, not 0.
            long key = ChunkPos.m_45589_(
                    Mth.m_14107_(b.mob.m_20185_()) >> 4,
                    Mth.m_14107_(b.mob.m_20189_()) >> 4);
            ArrayList<MobBrain> list = cells.get(key);
            if (list == null) {
                list = new ArrayList<>(8);
                cells.put(key, list);
            }
            list.add(b);
        }
        // Periodically prune empty cells so the map doesn't keep growing.
        if (++rebuilds % 30 == 0) {
            ObjectIterator<Long2ObjectMap.Entry<ArrayList<MobBrain>>> e = cells.long2ObjectEntrySet().iterator();
            while (e.hasNext()) if (e.next().getValue().isEmpty()) e.remove();
        }
    }

    /** @param out caller-owned buffer, cleared by this method. */
    public void query(double x, double y, double z, double r, ArrayList<MobBrain> out) {
        // Cleared first, so results never mix with a previous query's.
        out.clear();
        double r2 = r * r;
        // Example: x = 30, r = 5 scans cells from floor(21) >> 4 = 1 to floor(39) >> 4 = 2.
        int minCx = Mth.m_14107_(x - r - MARGIN) >> 4;
        int maxCx = Mth.m_14107_(x + r + MARGIN) >> 4;
        int minCz = Mth.m_14107_(z - r - MARGIN) >> 4;
        int maxCz = Mth.m_14107_(z + r + MARGIN) >> 4;
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cz = minCz; cz <= maxCz; cz++) {
                ArrayList<MobBrain> list = cells.get(ChunkPos.m_45589_(cx, cz));
                if (list == null) continue;
                for (int i = 0, n = list.size(); i < n; i++) {
                    MobBrain b = list.get(i);
                    // Removal may have happened after the last rebuild, so it is checked again
                    // here.
                    if (b.removed) continue;
                    double dx = b.mob.m_20185_() - x;
                    double dy = b.mob.m_20186_() - y;
                    double dz = b.mob.m_20189_() - z;
                    // Cells only cover x and z, so y is filtered here; squared distances avoid a
                    // square root, and a brain exactly at distance r is included.
                    if (dx * dx + dy * dy + dz * dz <= r2) out.add(b);
                }
            }
        }
    }

    /**
     * Includes empty cells that have not been pruned yet.
     */
    public int cellCount() { return cells.size(); }
}
