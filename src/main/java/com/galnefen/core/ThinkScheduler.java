package com.galnefen.core;

import java.util.ArrayList;

/**
 * A 128-slot timing wheel. Each brain is parked in the slot matching its next-think tick.
 * Each run drains one slot within a time budget; brains left over are carried to the next tick.
 */
public final class ThinkScheduler {

    public static final int WHEEL = 128;
    /**
     * Works only while WHEEL is a power of two: tick & 127 equals tick mod 128 for non-negative
     * ticks.
     */
    private static final int MASK = WHEEL - 1;

    @SuppressWarnings("unchecked")
    private final ArrayList<MobBrain>[] wheel = new ArrayList[WHEEL];
    private ArrayList<MobBrain> spare = new ArrayList<>();

    // Metrics
    public int lastThinks, lastDeferred;
    public long lastNanos;
    public long peakNanos;
    public double avgNanos, avgThinks;
    public long totalThinks;

    public ThinkScheduler() {
        for (int i = 0; i < WHEEL; i++) wheel[i] = new ArrayList<>();
    }

    /** Schedule a brain to be thought again in `delay` ticks. */
    public void schedule(MobBrain b, long tick, int delay) {
        // Clamped to 1..127, because delay 0 or 128 would land in the slot currently being
        // drained.
        if (delay < 1) delay = 1;
        if (delay > WHEEL - 1) delay = WHEEL - 1;
        b.nextThink = tick + delay;
        // A replanned brain can sit in several slots, and run skips entries whose nextThink no
        // longer matches.
        wheel[(int) (b.nextThink & MASK)].add(b);
    }

    /** Drain the current slot, thinking each brain. Defers the rest if the budget is exceeded. */
    public void run(long tick, long budgetNanos, Thinker thinker) {
        int slot = (int) (tick & MASK);
        ArrayList<MobBrain> due = wheel[slot];
        if (due.isEmpty()) {
            // Empty ticks are still recorded so the averages decay toward zero.
            record(0, 0, 0);
            return;
        }
        // Swap so brains that re-schedule into a slot never disturb this drain.
        wheel[slot] = spare;
        spare = due;

        long start = System.nanoTime();
        long deadline = start + budgetNanos;
        int thinks = 0, deferred = 0;
        int n = due.size();
        for (int i = 0; i < n; i++) {
            MobBrain b = due.get(i);
            if (b.removed || b.nextThink != tick) continue; // stale / replanned
            // The clock is read only every 8 thinks, so at least 8 brains think per run even when
            // over budget.
            if (thinks > 0 && (thinks & 7) == 0 && System.nanoTime() > deadline) {
                schedule(b, tick, 1); // carry over — next tick
                deferred++;
                continue;
            }
            int back = thinker.think(b, tick);
            thinks++;
            // A negative result leaves the brain unscheduled.
            if (back >= 0) schedule(b, tick, back);
        }
        // Leaves this list empty, ready to be the next swap's spare.
        due.clear();
        record(thinks, deferred, System.nanoTime() - start);
    }

    private void record(int thinks, int deferred, long nanos) {
        lastThinks = thinks;
        lastDeferred = deferred;
        lastNanos = nanos;
        totalThinks += thinks;
        if (nanos > peakNanos) peakNanos = nanos;
        // Exponential average weighting each run by 0.02, covering roughly the last 50 runs.
        avgNanos = avgNanos * 0.98 + nanos * 0.02;
        avgThinks = avgThinks * 0.98 + thinks * 0.02;
    }

    public void resetPeak() {
        peakNanos = 0;
    }

    /** Returns the next-think delay in ticks, or a negative value to avoid re-scheduling. */
    public interface Thinker {
        int think(MobBrain brain, long tick);
    }
}
