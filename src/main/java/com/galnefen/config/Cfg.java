/*
 * Holds plain static copies of the ApexConfig settings, so other code reads ordinary fields
 * instead of config handles. The field initializers repeat the spec defaults in converted form, so
 * reads before the first bake match a default config. bake reads every handle and splits the
 * entity list into ids and namespaces. It also squares the distances, turns microseconds into
 * nanoseconds and the field of view into cosines, and increments the volatile generation last.
 */
package com.galnefen.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

/** Plain-field copy of the config values, filled in by {@link #bake()}. */
public final class Cfg {
	/** Incremented on every bake. */
	public static volatile int generation = 0;

	public static boolean enabled = true;
	/**
	 * bake replaces these as whole immutable sets built beforehand, so a reader gets either the
	 * old set or the new one, never a half-filled one.
	 */
	public static Set<ResourceLocation> listedIds = Set.of();
	public static Set<String> listedNamespaces = Set.of();
	public static boolean whitelistMode = false;
	public static boolean affectModded = true;

	/**
	 * These are squared block distances: the default of 24 becomes 576.
	 */
	public static double lodActiveSqr = 24 * 24;
	public static double lodNearSqr = 48 * 48;
	public static double lodDormantSqr = 64 * 64;
	public static boolean dormancy = true;
	public static boolean dormantTargetPulse = true;
	public static long thinkBudgetNanos = 2_500_000L;
	public static float farPathNodeMult = 0.75F;
	public static boolean asyncSquads = true;

	public static boolean perception = true;
	/**
	 * The cosine of half the field of view: the default of 140° gives cos 70°, about 0.342.
	 */
	public static double fovCos = Math.cos(Math.toRadians(70.0));
	public static double fovFovealCos = Math.cos(Math.toRadians(30.0));
	public static double rearFactor = 0.45;
	public static double lightInfluence = 0.45;
	public static double weatherInfluence = 0.25;
	public static boolean awareness = true;
	public static double awarenessGain = 1.0;
	public static boolean hearing = true;
	public static double hearingMult = 1.0;

	public static boolean memory = true;
	public static int searchTicks = 240;
	public static int grudgeTicks = 6000;
	public static boolean threatSwitch = true;

	public static boolean tactics = true;
	public static boolean tacticsVsMobs = false;
	public static int maxAttackers = 3;
	public static boolean flanking = true;
	public static double retreatHealth = 0.25;
	public static boolean retreatRegen = false;
	public static boolean dodge = true;
	public static double dodgeChance = 0.35;
	public static boolean zigzag = true;
	public static boolean predictiveAim = true;
	public static double aimSkill = 0.55;
	public static boolean arcOverAllies = true;
	public static boolean kiting = true;
	public static boolean shieldAware = true;
	public static boolean creeperStealth = true;

	public static boolean squads = true;
	public static double squadRadius = 16;
	public static int squadMax = 8;
	public static boolean squadCohesion = true;
	public static double alertRadius = 20;

	public static boolean hazards = true;
	public static boolean sunShelter = true;
	public static boolean smartPathing = true;

	/**
	 * Overwrites every field from ApexConfig and rebuilds the listed sets from scratch, so an
	 * entry removed from the file disappears here too.
	 */
	public static void bake() {
		enabled = ApexConfig.ENABLED.get();
		Set<ResourceLocation> ids = new HashSet<>();
		Set<String> namespaces = new HashSet<>();
		// Each entry is trimmed first; an entry ending in ":*" contributes only its namespace, so
		// "somemod:*" becomes "somemod", and id parsing is skipped for it.
		for (String s : ApexConfig.BLACKLIST.get()) {
			String t = s.trim();
			if (t.endsWith(":*")) {
				namespaces.add(t.substring(0, t.length() - 2));
				continue;
			}
			// Entries for which m_135820_ returns null are dropped without error.
			ResourceLocation rl = ResourceLocation.m_135820_(t);
			if (rl != null) {
				ids.add(rl);
			}
		}
		listedIds = Set.copyOf(ids);
		listedNamespaces = Set.copyOf(namespaces);
		whitelistMode = ApexConfig.WHITELIST_MODE.get();
		affectModded = ApexConfig.AFFECT_MODDED.get();

		// Each band is lifted to at least the one before: active 100, near 48 and dormant 64
		// become 100, 100 and 100, each squared to 10000.
		int active = ApexConfig.LOD_ACTIVE.get();
		int near = Math.max(active, ApexConfig.LOD_NEAR.get());
		int dormant = Math.max(near, ApexConfig.LOD_DORMANT.get());
		lodActiveSqr = (double) active * active;
		lodNearSqr = (double) near * near;
		lodDormantSqr = (double) dormant * dormant;
		dormancy = ApexConfig.DORMANCY.get();
		dormantTargetPulse = ApexConfig.DORMANT_TARGET_PULSE.get();
		// Converts microseconds to nanoseconds in long arithmetic: 2500 becomes 2,500,000.
		thinkBudgetNanos = ApexConfig.THINK_BUDGET_MICROS.get() * 1000L;
		farPathNodeMult = ApexConfig.FAR_PATH_NODE_MULT.get().floatValue();
		asyncSquads = ApexConfig.ASYNC_SQUADS.get();

		perception = ApexConfig.PERCEPTION.get();
		// The setting is the full cone, so the half-angle is used: 140 gives cos 70°, and 360
		// gives cos 180° = -1, which admits every direction.
		fovCos = Math.cos(Math.toRadians(ApexConfig.FOV_DEGREES.get() / 2.0));
		// A larger cosine means a narrower cone, so max keeps the tighter of half the field of
		// view and 30°: with a field of view of 140 it is cos 30°, and with 40 it is cos 20°.
		fovFovealCos = Math.max(fovCos, Math.cos(Math.toRadians(30.0)));
		rearFactor = ApexConfig.REAR_FACTOR.get();
		lightInfluence = ApexConfig.LIGHT_INFLUENCE.get();
		weatherInfluence = ApexConfig.WEATHER_INFLUENCE.get();
		awareness = ApexConfig.AWARENESS.get();
		awarenessGain = ApexConfig.AWARENESS_GAIN.get();
		hearing = ApexConfig.HEARING.get();
		hearingMult = ApexConfig.HEARING_MULT.get();

		memory = ApexConfig.MEMORY.get();
		searchTicks = ApexConfig.SEARCH_TICKS.get();
		grudgeTicks = ApexConfig.GRUDGE_TICKS.get();
		threatSwitch = ApexConfig.THREAT_SWITCH.get();

		tactics = ApexConfig.TACTICS.get();
		tacticsVsMobs = ApexConfig.TACTICS_VS_MOBS.get();
		maxAttackers = ApexConfig.MAX_ATTACKERS.get();
		flanking = ApexConfig.FLANKING.get();
		retreatHealth = ApexConfig.RETREAT_HEALTH.get();
		retreatRegen = ApexConfig.RETREAT_REGEN.get();
		dodge = ApexConfig.DODGE.get();
		dodgeChance = ApexConfig.DODGE_CHANCE.get();
		zigzag = ApexConfig.ZIGZAG.get();
		predictiveAim = ApexConfig.PREDICTIVE_AIM.get();
		aimSkill = ApexConfig.AIM_SKILL.get();
		arcOverAllies = ApexConfig.ARC_OVER_ALLIES.get();
		kiting = ApexConfig.KITING.get();
		shieldAware = ApexConfig.SHIELD_AWARE.get();
		creeperStealth = ApexConfig.CREEPER_STEALTH.get();

		squads = ApexConfig.SQUADS.get();
		squadRadius = ApexConfig.SQUAD_RADIUS.get();
		squadMax = ApexConfig.SQUAD_MAX.get();
		squadCohesion = ApexConfig.SQUAD_COHESION.get();
		alertRadius = ApexConfig.ALERT_RADIUS.get();

		hazards = ApexConfig.HAZARDS.get();
		sunShelter = ApexConfig.SUN_SHELTER.get();
		smartPathing = ApexConfig.SMART_PATHING.get();

		// Because this volatile write comes last, a thread that reads the new generation and then
		// the fields sees every value assigned above.
		generation++;
	}

	/**
	 * A null id gives false; otherwise an id matches by an exact entry or by its m_135827_ value
	 * appearing among the wildcard namespaces. whitelistMode is not consulted here.
	 */
	public static boolean isListed(ResourceLocation id) {
		return id != null && (listedIds.contains(id) || listedNamespaces.contains(id.m_135827_()));
	}

	/**
	 * Reports a subset of the baked values, with the budget divided back to whole microseconds.
	 */
	public static List<String> describe() {
		return List.of(
				"enabled=" + enabled,
				"dormancy=" + dormancy + " pulse=" + dormantTargetPulse,
				"budget=" + thinkBudgetNanos / 1000 + "us async=" + asyncSquads,
				"perception=" + perception + " awareness=" + awareness + " hearing=" + hearing,
				"tactics=" + tactics + " maxAttackers=" + maxAttackers + " flanking=" + flanking,
				"squads=" + squads + " alertRadius=" + alertRadius);
	}

	private Cfg() {
	}
}
