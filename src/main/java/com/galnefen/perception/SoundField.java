package com.galnefen.perception;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Bounded ring buffer of recent noise events.
 * The {@link #loudest} query is called often — it stays cheap:
 * a flat 256-slot array, no allocation, tick-bounded scan.
 *
 * <p>Spatial model for hearing:
 * <ol>
 *   <li><b>Vertical bias</b>: Y distance weighs 1.5× → sounds on the listener's own floor
 *       stand out.</li>
 *   <li><b>Soft occlusion</b>: block raymarching between listener and source
 *       attenuates range. Blocks with a collision shape count as solid; some tagged
 *       blocks dampen more strongly.</li>
 *   <li><b>Per-event source range</b>: every {@link GameEvent} carries its own radius.</li>
 *   <li><b>Self filter</b>: events caused by the listener itself are ignored.</li>
 * </ol>
 */
public final class SoundField {

    public static final int KIND_NORMAL = 0;
    public static final int KIND_LOUD   = 1;

    /**
     * SIZE must stay a power of two: MASK wraps indices both ways, e.g. (0 − 1) & 255 = 255.
     */
    private static final int SIZE = 256;
    private static final int MASK = SIZE - 1;

    /* GameEvent → source range, and events accepted whatever their cause. */
    private static final class EventTables {
        /**
         * Identity maps: lookups match the exact GameEvent constant instances.
         */
        static final Map<GameEvent, Float> RANGES = new IdentityHashMap<>();
        static final Map<GameEvent, Boolean> ANY_CAUSE = new IdentityHashMap<>();

        static {
            RANGES.put(GameEvent.f_157785_, 7f);
            RANGES.put(GameEvent.f_157770_, 9f);
            RANGES.put(GameEvent.f_157784_, 9f);
            RANGES.put(GameEvent.f_157786_, 5f);
            RANGES.put(GameEvent.f_157794_, 14f);
            RANGES.put(GameEvent.f_157797_, 10f);
            RANGES.put(GameEvent.f_157796_, 12f);
            RANGES.put(GameEvent.f_157793_, 12f);
            RANGES.put(GameEvent.f_223702_, 8f);
            RANGES.put(GameEvent.f_157803_, 10f);
            RANGES.put(GameEvent.f_157802_, 10f);
            RANGES.put(GameEvent.f_157806_, 5f);
            RANGES.put(GameEvent.f_223704_, 5f);
            RANGES.put(GameEvent.f_157811_, 5f);
            RANGES.put(GameEvent.f_157781_, 7f);
            RANGES.put(GameEvent.f_223706_, 14f);
            RANGES.put(GameEvent.f_157778_, 12f);
            RANGES.put(GameEvent.f_157777_, 10f);
            RANGES.put(GameEvent.f_157776_, 16f);
            RANGES.put(GameEvent.f_223699_, 16f);
            RANGES.put(GameEvent.f_223696_, 40f);
            RANGES.put(GameEvent.f_157812_, 48f);
            RANGES.put(GameEvent.f_238175_, 8f);
            RANGES.put(GameEvent.f_223705_, 10f);
            // Events accepted regardless of their cause
            ANY_CAUSE.put(GameEvent.f_157812_, Boolean.TRUE);
            ANY_CAUSE.put(GameEvent.f_157777_, Boolean.TRUE);
            ANY_CAUSE.put(GameEvent.f_157776_, Boolean.TRUE);
            ANY_CAUSE.put(GameEvent.f_223699_, Boolean.TRUE);
        }
    }

    public static float rangeOf(GameEvent e) {
        Float r = EventTables.RANGES.get(e);
        // Unlisted events get range 0. Their salience is then 0, so they never win in loudest.
        return (r == null) ? 0f : r;
    }

    public static boolean anyCause(GameEvent e) {
        return EventTables.ANY_CAUSE.containsKey(e);
    }

    public static boolean loud(GameEvent e) {
        return e == GameEvent.f_157812_ || e == GameEvent.f_223696_;
    }

    final double[] x = new double[SIZE];
    final double[] y = new double[SIZE];
    final double[] z = new double[SIZE];
    final float[] range = new float[SIZE];
    final long[] tick = new long[SIZE];
    final int[] cause = new int[SIZE];

    final byte[] kind = new byte[SIZE];

    private final BlockPos.MutableBlockPos rayCursor = new BlockPos.MutableBlockPos();

    private int head = 0, count = 0;
    private long latestTick = Long.MIN_VALUE, total = 0L;

    /**
     * When full, the oldest slot is overwritten and count stays at 256. The now values must never
     * decrease between calls, because loudest stops scanning at the first entry not newer than its
     * cutoff.
     */
    public void add(double px, double py, double pz, float r, long now, int causeId, int k) {
        x[head] = px;
        y[head] = py;
        z[head] = pz;
        range[head] = r;
        tick[head] = now;
        cause[head] = causeId;
        // k is stored as a byte, so only values that fit a byte round-trip.
        kind[head] = (byte) k;
        head = (head + 1) & MASK;
        if (count < SIZE)
            count++;
        latestTick = now;
        total++;
    }

    /** Tick of the most recent event. */
    public long latestTick() {
        return latestTick;
    }

    public int size() {
        return count;
    }

    public long total() {
        return total;
    }

    /**
     * Reused result holder for the hot {@link #loudest} query, so it returns its results
     * without allocating.
     */
    public static final class Heard {
        public double x, y, z, salience;
        public int kind;
        public int causeId = -1;
        public boolean muffled;
        public boolean found;
    }

    /** Hearing query without level access → no occlusion test. */
    public void loudest(double px, double py, double pz, long sinceTick, double hearingMul, int selfId, Heard out) {
        loudest(null, px, py, pz, sinceTick, hearingMul, selfId, out);
    }

    /**
     * Loudest audible event newer than {@code sinceTick}, salience = range/(dist+1),
     * with a biased metric ({@code Y×1.5}), skipping events caused by {@code selfId};
     * with a level, the range is scaled by the occlusion along the ray.
     */
    public void loudest(BlockGetter level, double px, double py, double pz, long sinceTick,
                        double hearingMul, int selfId, Heard out) {
        // The result holder is reused. These fields are reset so a query that hears nothing
        // reports found = false. x, y, z and kind keep their old values.
        out.found = false;
        out.salience = 0;
        out.causeId = -1;
        out.muffled = false;
        // latestTick starts at Long.MIN_VALUE, so an empty buffer always exits here.
        if (latestTick <= sinceTick)
            return; // O(1) quiet early-exit
        // Scan from newest to oldest.
        int i = (head - 1) & MASK;
        for (int n = 0; n < count && tick[i] > sinceTick; n++, i = (i - 1) & MASK) {
            if (cause[i] == selfId)
                continue;
            double r = range[i] * hearingMul;
            double sx = x[i], sy = y[i], sz = z[i];
            // Y is weighted 1.5, so a source 4 blocks above counts as 6 blocks away.
            double dx = sx - px, dy = (sy - py) * 1.5, dz = sz - pz;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 > r * r)
                continue; // beyond effective range: skip early
            double dist = Math.sqrt(d2);
            // Cheap unoccluded upper bound: lower salience cannot beat current best.
            double unoccludedSalience = r / (dist + 1d);
            // Occlusion can only shrink the range, so the raycast is skipped for events that could
            // not beat the current best anyway.
            if (unoccludedSalience <= out.salience)
                continue;

            double rEff = r;
            boolean isMuffled = false;
            if (level != null) {
                // The ray aims half a block above the stored source position.
                double occ = traceOcclusion(level, px, py, pz, sx, sy + 0.5, sz);
                isMuffled = occ < 0.99;
                rEff *= occ;
                // For example, range 10 through 2 solid blocks becomes 10 × 0.5184 ≈ 5.2, which
                // can drop a source that was audible before.
                if (d2 > rEff * rEff)
                    continue;
            }
            double s = rEff / (dist + 1d);
            if (s > out.salience) {
                out.salience = s;
                out.x = sx;
                out.y = sy;
                out.z = sz;
                out.kind = kind[i];
                out.causeId = cause[i];
                out.muffled = isMuffled;
                out.found = true;
            }
        }
    }

    /**
     * Soft occlusion: counts solid and dampening blocks along the ray between listener and
     * source, sampling at most 16 points. Stops early at 6 solid or 2 dampening blocks.
     * Returns a factor in {@code [0.05, 1]}.
     */
    public double traceOcclusion(BlockGetter level, double x0, double y0, double z0, double x1, double y1, double z1) {
        double dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Too close for a block to sit between them
        if (dist < 1.8)
            return 1.0;

        // Samples cover only the first dist − 0.85 of the ray. For dist 10 that gives 9 samples
        // about 1.02 apart. Below dist 1.85 there are 0 steps.
        int steps = Math.min(16, (int) (dist - 0.85));
        if (steps <= 0)
            return 1.0;

        double invDist = 1d / dist;
        double ux = dx * invDist, uy = dy * invDist, uz = dz * invDist;
        int solidBlocks = 0;
        int dampeningBlocks = 0;
        // A sentinel that no real block matches. Consecutive samples inside the same block are
        // counted only once.
        int lastBx = Integer.MIN_VALUE;
        int lastBy = Integer.MIN_VALUE;
        int lastBz = Integer.MIN_VALUE;
        for (int s = 1; s <= steps; s++) {
            double t = s * ((dist - 0.85) / steps);
            int bx = Mth.m_14107_(x0 + ux * t);
            int by = Mth.m_14107_(y0 + uy * t);
            int bz = Mth.m_14107_(z0 + uz * t);
            if (bx == lastBx && by == lastBy && bz == lastBz)
                continue;
            lastBx = bx;
            lastBy = by;
            lastBz = bz;
            // The cursor is shared per instance, so one SoundField must not trace on two threads
            // at once.
            rayCursor.m_122178_(bx, by, bz);
            BlockState state = level.m_8055_(rayCursor);
            if (state.m_60795_())
                continue;

            /* Tagged blocks dampen sound strongly. */
            if (state.m_204336_(BlockTags.f_215836_)
                    || state.m_204336_(BlockTags.f_13089_)
                    || state.m_204336_(BlockTags.f_215838_)) {
                // Tagged blocks are counted as dampening only, never also as solid.
                if (++dampeningBlocks >= 2)
                    break;
                continue;
            }

            // Any block flagged by the state check or with a collision shape counts as solid.
            boolean cube = state.m_60804_(level, rayCursor)
                    || !state.m_60812_(level, rayCursor).m_83281_();
            if (cube && ++solidBlocks >= 6)
                break;
        }
        return occlusionFactor(solidBlocks, dampeningBlocks);
    }

    /** Each solid block multiplies by 0.72, each dampening block by 0.35; floored at 0.05. */
    public static double occlusionFactor(int solidBlocks, int dampeningBlocks) {
        // For example, 2 solid and 1 dampening give 0.72² × 0.35 ≈ 0.18. Five solid and 2
        // dampening give about 0.024, which is floored to 0.05.
        if (solidBlocks <= 0 && dampeningBlocks <= 0)
            return 1.0;
        double f = 1.0;
        for (int i = 0; i < solidBlocks; i++)
            f *= 0.72;
        for (int i = 0; i < dampeningBlocks; i++)
            f *= 0.35;
        return Math.max(0.05, f);
    }
}
