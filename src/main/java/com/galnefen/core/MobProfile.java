package com.galnefen.core;

import net.minecraft.resources.ResourceLocation;

/**
 * A mob's cached, derived view. Stores coarse traits used by goals (agility, detection, sensing)
 * populated at build time by the metadata classifier.
 */
public final class MobProfile {
    /** Mob was excluded from APEX-AI control (unsupported kind, list, tag or modded gate). */
    public boolean excluded;

    /**
     * The only final field. Every trait is public and mutable so Classify listeners can adjust it
     * after the build.
     */
    public final ResourceLocation id;

    // Faction derived from vanilla metadata.
    public Faction faction;
    /** Specialist role, one of the {@code SPEC_*} values. */
    public byte specialistKind = SPEC_NONE;
    /** True if the entity is a hostile threat class. */
    public boolean hostile;
    /** True if it is naturally aggressive when provoked but not permanently hostile. */
    public boolean neutral;
    /** True if it is normally passive. */
    public boolean passive;
    /** Ignores fear/panic emotional penalties (undead, constructs, bosses). */
    public boolean fearless;
    /** True if it can see in the dark. */
    public boolean nightVision;
    /** Relative hearing sensitivity (1.0 = baseline). Higher hears further. */
    public float hearing = 1.0f;
    /** Relative agility (1.0 = baseline). */
    public float agility = 1.0f;
    /** Relative alertness profile. */
    public float alertness = 1.0f;

    /** Values for {@link #specialistKind}. */
    public static final byte SPEC_NONE = 0;
    /**
     * Specialist kinds are stored in a byte. Each value must stay distinct and within the byte
     * range.
     */
    public static final byte SPEC_ZOMBIE = 1;
    public static final byte SPEC_SKELETON = 2;
    public static final byte SPEC_CREEPER = 3;
    public static final byte SPEC_SPIDER = 4;
    public static final byte SPEC_ILLAGER = 5;
    public static final byte SPEC_ELITE = 6;
    public static final byte SPEC_SWARM_AERIAL = 7;
    public static final byte SPEC_BOSS_WARDEN = 8;
    public static final byte SPEC_GOLEM_VILLAGER = 9;
    public static final byte SPEC_WILDLIFE_AQUATIC = 10;

    public MobProfile(ResourceLocation id) {
        this.id = id;
    }

    /**
     * Only excluded and faction are set, so hostile, neutral and passive are all false and the
     * numeric traits stay at 1.0.
     */
    public static MobProfile excluded(ResourceLocation id) {
        MobProfile p = new MobProfile(id);
        p.excluded = true;
        p.faction = Faction.OTHER;
        return p;
    }

    @Override
    public String toString() {
        // Leaves out passive, specialistKind, hearing and alertness.
        return id + "{" + faction + (hostile ? ",hostile" : "") + (neutral ? ",neutral" : "")
                + (fearless ? ",fearless" : "") + (nightVision ? ",nightVision" : "")
                + ",agility=" + agility + "}";
    }
}
