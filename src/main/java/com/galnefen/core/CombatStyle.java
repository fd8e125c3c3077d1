package com.galnefen.core;

/** The combat behaviour category of a mob. */
public enum CombatStyle {
    NONE, MELEE, RANGED, EXPLOSIVE
}
