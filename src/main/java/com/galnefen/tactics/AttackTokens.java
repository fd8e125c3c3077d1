package com.galnefen.tactics;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * Caps how many mobs may hold a strike (attack) token on one target at once.
 *
 * <p>Each target has a small fixed-capacity pool of {mobId, expireTick, distance} held in
 * primitive arrays. Tokens expire on a timeout, so a holder that never calls
 * {@link #release} still lets its slot come free. On overflow the farthest holder is
 * evicted if the newcomer is meaningfully closer.
 */
public final class AttackTokens {

    private static final int CAP = 40;
    private static final long TTL = 60; // ticks

    private static final class Pool {
        final int[] ids = new int[CAP];
        final long[] expire = new long[CAP];
        final double[] dist = new double[CAP];
        int n;

        /**
         * Iterating downward is required because removeAt moves the last entry into slot i, and
         * that entry has already been checked.
         */
        void purge(long now) {
            for (int i = n - 1; i >= 0; i--) if (expire[i] < now) removeAt(i);
        }

        /**
         * Swap-remove runs in O(1) but does not preserve order.
         */
        void removeAt(int i) {
            n--;
            ids[i] = ids[n];
            expire[i] = expire[n];
            dist[i] = dist[n];
        }

        int indexOf(int id) {
            for (int i = 0; i < n; i++) if (ids[i] == id) return i;
            return -1;
        }
    }

    private final Int2ObjectOpenHashMap<Pool> pools = new Int2ObjectOpenHashMap<>();

    /**
     * Bid for a strike slot on {@code targetId}. Returns {@code true} if {@code mobId} holds
     * (or just won) a token and may strike. Already holding -> refresh, return true. Free slot
     * -> grant. Full -> evict the farthest holder only if we're meaningfully closer. Disabled
     * ({@code max <= 0}) -> always grant.
     */
    public boolean request(int targetId, int mobId, int max, double dist, long now) {
        // No token is recorded here, so holders() does not count mobs granted this way.
        if (max <= 0) return true;
        max = Math.min(max, CAP);
        Pool p = pools.get(targetId);
        if (p == null) {
            p = new Pool();
            pools.put(targetId, p);
        }
        // Purging first frees expired slots and stops an expired holder from being refreshed.
        p.purge(now);

        int idx = p.indexOf(mobId);
        if (idx >= 0) {                       // already holding -> refresh
            // A token expires only when expire < now. For example, one refreshed at tick 100 is
            // still held at 160 and gone at 161.
            p.expire[idx] = now + TTL;
            p.dist[idx] = dist;
            return true;
        }
        // If max is lowered, existing holders above it stay until they expire, are released or are
        // evicted.
        if (p.n < max) {                      // free slot -> grant
            p.ids[p.n] = mobId;
            p.expire[p.n] = now + TTL;
            p.dist[p.n] = dist;
            p.n++;
            return true;
        }
        int far = 0;                          // full -> evict farthest if we're meaningfully closer
        for (int i = 1; i < p.n; i++) if (p.dist[i] > p.dist[far]) far = i;
        // The 3.0 margin stops near-equal mobs from swapping the slot back and forth. Against a
        // holder at 10, a newcomer must be under 7.
        if (dist + 3.0 < p.dist[far]) {
            p.ids[far] = mobId;
            p.expire[far] = now + TTL;
            p.dist[far] = dist;
            return true;
        }
        return false;                         // no slot
    }

    /** Give back the slot. */
    public void release(int targetId, int mobId) {
        Pool p = pools.get(targetId);
        if (p == null) return;
        int idx = p.indexOf(mobId);
        if (idx >= 0) p.removeAt(idx);
    }

    public int holders(int targetId) {
        Pool p = pools.get(targetId);
        return p == null ? 0 : p.n;
    }

    /** Periodic GC of emptied pools (expiry is otherwise handled lazily). */
    public void tick(long now) {
        // Requests never delete pools, so this sweep every 100 ticks is the only place emptied
        // pools are removed.
        if (now % 100 != 0) return;
        var it = pools.int2ObjectEntrySet().iterator();
        while (it.hasNext()) {
            Pool p = it.next().getValue();
            p.purge(now);
            if (p.n == 0) it.remove();
        }
    }

    public int poolCount() {
        return pools.size();
    }
}
