package com.galnefen.core;

/** Broad mob factions, used for alert propagation. */
public enum Faction {
    UNDEAD, ILLAGER, ARTHROPOD, NETHER, END, AQUATIC, CREEPER, MONSTER, GOLEM, VILLAGER, WILDLIFE, OTHER;

    /** Whether this faction propagates alerts among its members. */
    public boolean social() {
        // Only CREEPER, UNDEAD, ILLAGER, ARTHROPOD, NETHER, AQUATIC and MONSTER spread alerts.
        return this != GOLEM && this != VILLAGER && this != WILDLIFE && this != OTHER && this != END;
    }
}
