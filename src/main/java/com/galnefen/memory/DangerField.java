package com.galnefen.memory;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;

/**
 * A small field of current danger zones (e.g. TNT fuses, armed creepers). Zones tied to a source entity
 * follow that entity and expire once it is gone; all zones expire at their {@code until} tick.
 */
public final class DangerField {
    // Danger "kind": what spawned the zone.
    public static final int KIND_GENERIC = 0;
    public static final int KIND_EXPLOSIVE = 1;
    public static final int KIND_CREEPER = 2;

    /** One zone: a centre, an effect radius, an expiry, and (for tracked entities) the source itself. */
    public static final class Danger {
        public double x, y, z;
        public float radius;
        /** Tick after which the zone expires. */
        public long until;
        public int sourceId;
        /** What spawned it; one of {@link #KIND_GENERIC}, {@link #KIND_EXPLOSIVE}, {@link #KIND_CREEPER}. */
        public int kind;
        Entity source; // non-null only for tracked entities; re-pinned each tick, expires once the source is gone
    }

    private final ArrayList<Danger> dangers = new ArrayList<>();

    /** Records (or refreshes) a danger zone. Refreshing keys on the source entity's id. */
    public void add(Entity source, double x, double y, double z, float radius, long until, int kind) {
        // Untracked zones get Integer.MIN_VALUE as their source id and are never merged, so each
        // call without a source appends a new zone.
        int sid = source == null ? Integer.MIN_VALUE : source.m_19879_();
        if (source != null) {
            for (Danger d : dangers) {
                // A refresh only ever grows the expiry and radius, but moves the centre to the
                // newest position; kind and source keep their first values.
                if (d.sourceId == sid) { d.until = Math.max(d.until, until); d.radius = Math.max(d.radius, radius); d.x = x; d.y = y; d.z = z; return; }
            }
        }
        Danger d = new Danger();
        d.x = x; d.y = y; d.z = z; d.radius = radius; d.until = until; d.sourceId = sid; d.kind = kind; d.source = source;
        dangers.add(d);
    }

    /** Drops expired zones and re-pins tracked ones to their source's current position (or expires them
     *  if the source is removed, dead, or a creeper that is no longer swelling). */
    public void tick(long now) {
        if (dangers.isEmpty()) return;
        // Walks backwards so the swap-remove below only pulls in an element that was already
        // visited; list order is not kept.
        for (int i = dangers.size() - 1; i >= 0; i--) {
            Danger d = dangers.get(i);
            // A zone still counts on the tick equal to until.
            boolean expired = d.until < now;
            if (!expired && d.source != null) {
                // The creeper check applies only to creeper-kind zones; other kinds end only on
                // removal, death or expiry.
                if (d.source.m_213877_() || d.source instanceof LivingEntity le && !le.m_6084_()
                        || (d.kind == KIND_CREEPER && d.source instanceof Creeper c && c.m_32310_() <= 0 && !c.m_32311_())) {
                    expired = true;
                } else {
                    d.x = d.source.m_20185_(); d.y = d.source.m_20186_(); d.z = d.source.m_20189_();
                }
            }
            if (expired) {
                // swap-remove; the moved element was already visited
                int last = dangers.size() - 1;
                if (i != last) dangers.set(i, dangers.get(last));
                dangers.remove(last);
            }
        }
    }

    public boolean isEmpty() { return dangers.isEmpty(); }
    public int size() { return dangers.size(); }

    /** Strongest danger whose radius covers {@code pos}, or {@code null}. Strength = how deep the point is
     *  inside it. Zones whose source id is {@code selfId} are excluded. When {@code ignoreCreepers} is set,
     *  creeper-kind zones are skipped. */
    public Danger find(Vec3 pos, int selfId, boolean ignoreCreepers) { return find(pos.f_82479_, pos.f_82480_, pos.f_82481_, selfId, ignoreCreepers); }

    public Danger find(double px, double py, double pz, int selfId, boolean ignoreCreepers) {
        // Starts at 0 with a strict comparison, so ties keep the earlier zone and a zero-radius
        // zone never wins.
        Danger best = null; double bestScore = 0;
        int n = dangers.size();
        for (int i = 0; i < n; i++) {
            Danger d = dangers.get(i);
            // A selfId of Integer.MIN_VALUE would also skip every untracked zone.
            if (d.sourceId == selfId || (ignoreCreepers && d.kind == KIND_CREEPER)) continue;
            double dx = px - d.x, dy = py - d.y, dz = pz - d.z;
            double d2 = dx * dx + dy * dy + dz * dz;
            double r2 = d.radius * d.radius;
            // Points exactly on the edge count as outside. Example: radius 4 and a point 2 away
            // give a score of 1 - 4/16 = 0.75.
            if (d2 >= r2) continue;
            double score = 1.0 - d2 / r2;     // 1 at the centre → 0 at the edge
            if (score > bestScore) { bestScore = score; best = d; }
        }
        return best;
    }
}
