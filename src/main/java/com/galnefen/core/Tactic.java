package com.galnefen.core;

public enum Tactic {
    IDLE, ENGAGE, HOLD, FLANK, RETREAT, KITE, REPOSITION;

    /** True for every tactic except IDLE and ENGAGE. */
    public boolean overlay() {
        // A new constant is not an overlay unless it is added here.
        return this == HOLD || this == FLANK || this == RETREAT || this == KITE || this == REPOSITION;
    }
}
