package com.galnefen.core;

/** Level-of-detail tier of a mob's AI. */
public enum LodTier {
    /**
     * Intervals grow with distance tier: 8, 14, 28, 60 ticks.
     */
    ACTIVE(8),
    NEAR(14),
    FAR(28),
    DORMANT(60);

    /** Idle think interval for this tier, in ticks. */
    public final int idleInterval;

    LodTier(int idleInterval) {
        this.idleInterval = idleInterval;
    }
}
