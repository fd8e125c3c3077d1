package com.galnefen.squad;

import com.galnefen.GalneFen;
import com.galnefen.config.Cfg;
import com.galnefen.core.LodTier;
import com.galnefen.core.MobBrain;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.hoglin.Hoglin;

/**
 * Groups nearby mobs with the same squad key (within a radius, using a uniform spatial hash)
 * into squads. Runs at a low frequency, optionally off the main thread; results are applied
 * back on the main thread in {@link #tick}.
 *
 * <p>The worker never touches a live entity or the brain map — it operates on a
 * {@link Snapshot} of plain values and returns groups as int ids.
 */
public final class SquadPlanner {

    private static final int PERIOD = 40; // ticks between plans

    /** A single shared, lazily created, daemon planner thread. */
    private static ExecutorService executor;

    private static synchronized ExecutorService executor() {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "GalneFen-SquadPlanner");
                t.setDaemon(true);
                t.setPriority(4);
                return t;
            });
        }
        return executor;
    }

    /** Stop the planner thread. Safe to call any time; recreated lazily if needed later. */
    public static synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            try {
                executor.awaitTermination(1, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
            // Nulling the field makes executor() build a fresh thread on the next async plan.
            executor = null;
        }
    }

    /** Plain-value copy of all eligible mobs for the planner. */
    public record Snapshot(int[] ids, double[] x, double[] y, double[] z,
                           int[] squadKey, float[] strength, double radius, int maxSize) {}

    private final List<Squad> squads = new ArrayList<>();
    private CompletableFuture<int[][]> pending;
    private int nextSquadId = 1;
    /**
     * floorMod keeps the phase in [0, PERIOD) even for negative input (for example -1 becomes 39),
     * so the `now % PERIOD == phase` test can match.
     */
    private final int phase;

    /** Duration of the last main-thread apply, in ns. */
    public long lastPlanNanos;

    public SquadPlanner(int phase) { this.phase = Math.floorMod(phase, PERIOD); }

    public List<Squad> squads() { return squads; }

    public void tick(Int2ObjectOpenHashMap<MobBrain> brains, long now) {
        // Turning squads off detaches every member on the next tick instead of leaving stale
        // squads.
        if (!Cfg.squads) { if (!squads.isEmpty()) clear(); return; }

        // Apply a completed off-thread plan.
        if (pending != null && pending.isDone()) {
            // A failed plan reaches here as null through the exceptionally handler, and the
            // current squads are kept.
            int[][] result = pending.getNow(null);
            pending = null;
            if (result != null) apply(result, brains, now);
        }

        // At most one plan is in flight. A slow worker makes later periods skip planning rather
        // than queue up.
        if (pending == null && now % PERIOD == phase) {
            Snapshot s = snapshot(brains.values());
            // Fewer than two eligible mobs cannot form a squad, so any existing squads are
            // dropped.
            if (s.ids.length < 2) {
                if (!squads.isEmpty()) clear();
                return;
            }
            if (Cfg.asyncSquads) {
                pending = CompletableFuture.supplyAsync(() -> compute(s), executor())
                        .exceptionally(t -> { GalneFen.LOGGER.warn("Squad planning failed", t); return null; });
            } else {
                apply(compute(s), brains, now);
            }
        }
    }

    /**
     * Two passes: count, then fill. Both passes must agree on eligible(), so nothing may change
     * between them.
     */
    private Snapshot snapshot(Collection<MobBrain> all) {
        int n = 0;
        for (MobBrain b : all) if (eligible(b)) n++;
        int[] ids = new int[n]; double[] x = new double[n], y = new double[n], z = new double[n];
        int[] keys = new int[n]; float[] str = new float[n];
        int i = 0;
        for (MobBrain b : all) {
            if (!eligible(b)) continue;
            ids[i] = b.id;
            x[i] = b.mob.m_20185_(); y[i] = b.mob.m_20186_(); z[i] = b.mob.m_20189_();
            keys[i] = squadKey(b);
            AttributeInstance dmg = b.mob.m_21051_(Attributes.f_22281_);
            // Strength is m_21233_ plus twice the f_22281_ attribute value, or plus 0 if the
            // attribute is absent. For example, 20 + 3 × 2 = 26.
            str[i] = b.mob.m_21233_() + (dmg == null ? 0f : (float) dmg.m_22135_() * 2.0f);
            i++;
        }
        return new Snapshot(ids, x, y, z, keys, str, Cfg.squadRadius, Cfg.squadMax);
    }

    /**
     * The squad-grouping key: certain unique types get a distinct negative key, everyone
     * else their faction ordinal.
     */
    public static int squadKey(MobBrain b) {
        // Negative keys never collide with faction ordinals, which are 0 or more. The checks run
        // in order, so a subclass of an earlier type gets that earlier key.
        if (b.mob instanceof net.minecraft.world.entity.monster.ZombifiedPiglin) return -1;
        if (b.mob instanceof EnderMan) return -2;
        if (b.mob instanceof Endermite) return -3;
        if (b.mob instanceof Shulker) return -4;
        if (b.mob instanceof Blaze) return -5;
        if (b.mob instanceof Hoglin) return -6;
        if (b.mob instanceof net.minecraft.world.entity.monster.Zoglin) return -7;
        if (b.mob instanceof Guardian) return -8;   // ElderGuardian is a Guardian subclass
        if (b.mob instanceof net.minecraft.world.entity.monster.Silverfish) return -9;
        if (b.mob instanceof net.minecraft.world.entity.monster.Slime) return -10;
        if (b.mob instanceof net.minecraft.world.entity.monster.Phantom) return -11;
        if (b.mob instanceof net.minecraft.world.entity.monster.Ghast) return -12;
        if (b.mob instanceof net.minecraft.world.entity.monster.Vex) return -13;
        return b.profile.faction.ordinal();
    }

    // Only live, actively hostile, social, non-dormant mobs join squads.
    private static boolean eligible(MobBrain b) {
        return !b.removed && b.isActivelyHostile() && b.profile.faction.social()
                && b.lod != LodTier.DORMANT && b.mob.m_6084_();
    }

    /** Pure grouping: spatial-hash by cell, then greedy-cluster a strongest-first order. */
    public static int[][] compute(Snapshot s) {
        final int n = s.ids.length;
        final double r = s.radius, r2 = r * r;

        // Cell size equals the radius, so every mob within the radius horizontally lies in the
        // seed's cell or one of its 8 neighbours. The 3×3 scan below depends on this.
        Long2ObjectOpenHashMap<IntArrayList> grid = new Long2ObjectOpenHashMap<>();
        for (int i = 0; i < n; i++) {
            grid.computeIfAbsent(cell(s.x[i], r, s.z[i]), k -> new IntArrayList(4)).add(i);
        }

        // Seeds = strongest first (descending strength), via an index-based insertion sort.
        int[] order = new int[n];
        for (int i = 0; i < n; i++) order[i] = i;
        // Insertion sort is O(n²) in the worst case. Because only strictly weaker entries shift,
        // equal strengths keep their snapshot order.
        for (int i = 1; i < n; i++) {
            int keyIdx = order[i];
            float keyStr = s.strength[keyIdx];
            int j = i - 1;
            while (j >= 0 && Float.compare(s.strength[order[j]], keyStr) < 0) {
                order[j + 1] = order[j];
                j--;
            }
            order[j + 1] = keyIdx;
        }

        boolean[] taken = new boolean[n];
        List<int[]> out = new ArrayList<>();
        IntArrayList members = new IntArrayList();

        for (int oi = 0; oi < n; oi++) {
            int seed = order[oi];
            // Each mob belongs to at most one group. A mob taken by a stronger seed cannot seed a
            // group of its own.
            if (taken[seed]) continue;
            members.clear();
            members.add(seed);
            taken[seed] = true;

            int cx = (int) Math.floor(s.x[seed] / r), cz = (int) Math.floor(s.z[seed] / r);
            collect:
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    IntArrayList l = grid.get(pack(cx + dx, cz + dz));
                    if (l == null) continue;
                    for (int k = 0; k < l.size(); k++) {
                        int j = l.getInt(k);
                        if (taken[j] || s.squadKey[j] != s.squadKey[seed]) continue;
                        double ddx = s.x[j] - s.x[seed], ddy = s.y[j] - s.y[seed], ddz = s.z[j] - s.z[seed];
                        // Vertical distance is weighted double.
                        if (ddx * ddx + ddy * ddy * 4.0 + ddz * ddz > r2) continue;
                        taken[j] = true;
                        members.add(j);
                        // The count includes the seed. Mobs left unscanned stay free for later
                        // seeds.
                        if (members.size() >= s.maxSize) break collect;
                    }
                }
            }
            // A lone seed is dropped but stays taken, so it cannot join a weaker seed's group.
            if (members.size() >= 2) {
                int[] ids = new int[members.size()];
                for (int k = 0; k < ids.length; k++) ids[k] = s.ids[members.getInt(k)];
                out.add(ids);
            }
        }
        return out.toArray(new int[0][]);
    }

    private static long cell(double x, double r, double z) {
        int cx = (int) Math.floor(x / r), cz = (int) Math.floor(z / r);
        return pack(cx, cz);
    }

    /**
     * The mask stops a negative b from sign-extending over a. For example, pack(1, -1) is
     * 0x00000001FFFFFFFF.
     */
    private static long pack(int a, int b) { return ((long) a << 32) ^ (b & 0xffffffffL); }

    /** Apply on the main thread: tear down the old plan, attach the new one. */
    private void apply(int[][] result, Int2ObjectOpenHashMap<MobBrain> brains, long now) {
        long t0 = System.nanoTime();
        // Clearing first detaches every member of the old plan before the new groups are attached.
        clear();
        for (int[] ids : result) {
            // The seed (first id, strongest of its group) leads.
            MobBrain leader = brains.get(ids[0]);
            // If the leader is gone, the whole group is skipped, and its members stay squadless
            // after the clear.
            if (leader == null || leader.removed) continue;
            Squad sq = new Squad(nextSquadId++, leader.profile.faction, leader, now);
            for (int id : ids) {
                MobBrain b = brains.get(id);
                // Re-check: ids may come from a snapshot that is stale by now.
                if (b == null || b.removed || squadKey(b) != squadKey(leader)) continue;
                b.squad = sq;
                b.squadIndex = sq.members.size();
                sq.members.add(b);
            }
            if (sq.members.size() >= 2 && sq.members.get(0) == leader) squads.add(sq);
            else { // dissolve anything that shrank below 2 or lost its leader
                for (MobBrain b : sq.members) b.squad = null;
            }
        }
        lastPlanNanos = System.nanoTime() - t0;
    }

    public void clear() {
        // A mob whose squad field points at a different squad is left untouched.
        for (Squad s : squads) for (MobBrain b : s.members) if (b.squad == s) b.squad = null;
        squads.clear();
    }
}
