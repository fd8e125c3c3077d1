/*
 * Declares the Apex Mob AI settings on one Forge config builder inside the static initializer and
 * builds them into SPEC, the only public member. Settings are grouped into the sections general,
 * performance, perception, memory, combat, group and environment. Each section is opened with push
 * and closed with pop, so keys such as "enabled" can repeat across sections without clashing. The
 * value handles are package-private, and Cfg.bake reads them and converts several into derived
 * forms such as squared distances and nanoseconds.
 */
package com.galnefen.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ApexConfig {
	public static final ForgeConfigSpec SPEC;

	static final ForgeConfigSpec.BooleanValue ENABLED;
	/**
	 * Holds both exact ids and per-namespace wildcards; Cfg.bake splits them into two sets, and
	 * WHITELIST_MODE decides whether the list includes or excludes.
	 */
	static final ForgeConfigSpec.ConfigValue<java.util.List<? extends String>> BLACKLIST;
	static final ForgeConfigSpec.BooleanValue WHITELIST_MODE;
	static final ForgeConfigSpec.BooleanValue AFFECT_MODDED;

	/**
	 * The three distances are bounded independently, so a file can set them out of order; Cfg.bake
	 * raises near and dormant to at least the value before them.
	 */
	static final ForgeConfigSpec.IntValue LOD_ACTIVE;
	static final ForgeConfigSpec.IntValue LOD_NEAR;
	static final ForgeConfigSpec.IntValue LOD_DORMANT;
	static final ForgeConfigSpec.BooleanValue DORMANCY;
	static final ForgeConfigSpec.BooleanValue DORMANT_TARGET_PULSE;
	/**
	 * Stored in microseconds here; Cfg.bake multiplies by 1000 to get nanoseconds.
	 */
	static final ForgeConfigSpec.IntValue THINK_BUDGET_MICROS;
	static final ForgeConfigSpec.DoubleValue FAR_PATH_NODE_MULT;
	static final ForgeConfigSpec.BooleanValue ASYNC_SQUADS;

	static final ForgeConfigSpec.BooleanValue PERCEPTION;
	/**
	 * This is the full cone angle; Cfg.bake halves it before taking the cosine, so the default 140
	 * becomes cos 70°.
	 */
	static final ForgeConfigSpec.DoubleValue FOV_DEGREES;
	static final ForgeConfigSpec.DoubleValue REAR_FACTOR;
	static final ForgeConfigSpec.DoubleValue LIGHT_INFLUENCE;
	static final ForgeConfigSpec.DoubleValue WEATHER_INFLUENCE;
	static final ForgeConfigSpec.BooleanValue AWARENESS;
	static final ForgeConfigSpec.DoubleValue AWARENESS_GAIN;
	static final ForgeConfigSpec.BooleanValue HEARING;
	static final ForgeConfigSpec.DoubleValue HEARING_MULT;

	static final ForgeConfigSpec.BooleanValue MEMORY;
	static final ForgeConfigSpec.IntValue SEARCH_TICKS;
	static final ForgeConfigSpec.IntValue GRUDGE_TICKS;
	static final ForgeConfigSpec.BooleanValue THREAT_SWITCH;

	static final ForgeConfigSpec.BooleanValue TACTICS;
	static final ForgeConfigSpec.BooleanValue TACTICS_VS_MOBS;
	static final ForgeConfigSpec.IntValue MAX_ATTACKERS;
	static final ForgeConfigSpec.BooleanValue FLANKING;
	static final ForgeConfigSpec.DoubleValue RETREAT_HEALTH;
	static final ForgeConfigSpec.BooleanValue RETREAT_REGEN;
	static final ForgeConfigSpec.BooleanValue DODGE;
	static final ForgeConfigSpec.DoubleValue DODGE_CHANCE;
	static final ForgeConfigSpec.BooleanValue ZIGZAG;
	static final ForgeConfigSpec.BooleanValue PREDICTIVE_AIM;
	static final ForgeConfigSpec.DoubleValue AIM_SKILL;
	static final ForgeConfigSpec.BooleanValue ARC_OVER_ALLIES;
	static final ForgeConfigSpec.BooleanValue KITING;
	static final ForgeConfigSpec.BooleanValue SHIELD_AWARE;
	static final ForgeConfigSpec.BooleanValue CREEPER_STEALTH;

	static final ForgeConfigSpec.BooleanValue SQUADS;
	static final ForgeConfigSpec.IntValue SQUAD_RADIUS;
	static final ForgeConfigSpec.IntValue SQUAD_MAX;
	static final ForgeConfigSpec.BooleanValue SQUAD_COHESION;
	static final ForgeConfigSpec.IntValue ALERT_RADIUS;
	static final ForgeConfigSpec.BooleanValue HAZARDS;
	static final ForgeConfigSpec.BooleanValue SUN_SHELTER;
	static final ForgeConfigSpec.BooleanValue SMART_PATHING;

	static {
		// Every define below goes through this one builder, so the order of push, define and pop
		// calls decides where each key lands in the file.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
		// comment before push attaches the text to the section itself; the pop closing each block
		// must match, or the next section would nest inside this one.
		b.comment("Apex Mob AI - global switches and compatibility").push("general");
		ENABLED = b.comment("Master switch. When false the mod registers nothing on mobs.").define("enabled", true);
		// The validator accepts only String elements containing a colon, which admits both full
		// ids and the "somemod:*" form; defineListAllowEmpty lets the list be empty, and the
		// default names four vanilla ids.
		BLACKLIST = b.comment("Entity ids that are never managed. Supports wildcards per mod: \"somemod:*\".",
						"Also see the datapack entity tag #galnefen:excluded.")
				.defineListAllowEmpty("entityBlacklist",
						List.of("minecraft:ender_dragon", "minecraft:wither", "minecraft:warden", "minecraft:elder_guardian"),
						o -> o instanceof String s && s.contains(":"));
		WHITELIST_MODE = b.comment("If true, entityBlacklist becomes a whitelist: only listed entities are managed.")
				.define("whitelistMode", false);
		AFFECT_MODDED = b.comment("Manage mobs added by other mods (they keep their own goals; Apex only adds overlays).")
				.define("affectModded", true);
		b.pop();

		b.comment("Level-of-detail scheduler and CPU budget").push("performance");
		LOD_ACTIVE = b.comment("Distance to nearest player (blocks) under which a mob is ACTIVE (fastest thinking).")
				.defineInRange("lodActiveDistance", 24, 4, 256);
		// The ranges overlap: for example, an active distance of 100 with a near distance of 48 is
		// accepted here, and Cfg.bake then lifts near to 100.
		LOD_NEAR = b.comment("Distance under which a mob is NEAR.").defineInRange("lodNearDistance", 48, 8, 512);
		LOD_DORMANT = b.comment("Distance beyond which an idle mob becomes DORMANT.")
				.defineInRange("lodDormantDistance", 64, 16, 1024);
		DORMANCY = b.comment("Dormant mobs have their MOVE/LOOK goal flags paused so vanilla stops evaluating",
						"idle goals (wandering, looking around) - the most expensive per-tick AI work for unseen mobs.",
						"Never applied to mobs in water/lava, on fire, airborne, leashed, tamed, riding or in raids.")
				.define("dormancy", true);
		DORMANT_TARGET_PULSE = b.comment("Dormant mobs scan for targets in short pulses instead of continuously.",
						"If false, target scanning stays fully active for dormant mobs.")
				.define("dormantTargetPulse", true);
		// The default of 2500 microseconds becomes 2,500,000 nanoseconds in Cfg, and the upper
		// bound is 50 milliseconds.
		THINK_BUDGET_MICROS = b.comment("Max microseconds per level tick spent in Apex 'thinking'. Overflow is deferred, not dropped.")
				.defineInRange("thinkBudgetMicros", 2500, 200, 50000);
		// The range of 0.25 to 1.0 can only lower the node budget; Cfg keeps the value as a float.
		FAR_PATH_NODE_MULT = b.comment("Pathfinding node budget multiplier for mobs far from players (1.0 = vanilla).")
				.defineInRange("farPathNodeMultiplier", 0.75, 0.25, 1.0);
		ASYNC_SQUADS = b.comment("Compute squad clustering on a background thread from immutable snapshots.")
				.define("asyncSquadPlanning", true);
		b.pop();

		b.comment("Senses: sight, light, weather, hearing and awareness").push("perception");
		// The key resolves to perception.enabled because of the push above.
		PERCEPTION = b.define("enabled", true);
		FOV_DEGREES = b.comment("Field of view of mobs. Targets outside are detected only at reduced range.")
				.defineInRange("fovDegrees", 140.0, 30.0, 360.0);
		// With the default of 0.45, a target outside the cone is detected at 45% of the normal
		// range, as the description says.
		REAR_FACTOR = b.comment("Detection range multiplier for targets outside the field of view.")
				.defineInRange("rearDetectionFactor", 0.45, 0.05, 1.0);
		LIGHT_INFLUENCE = b.comment("How strongly darkness hides targets from non night-sighted mobs (0 = off).")
				.defineInRange("lightInfluence", 0.45, 0.0, 0.95);
		WEATHER_INFLUENCE = b.comment("How strongly rain/thunder reduce sight and hearing (0 = off).")
				.defineInRange("weatherInfluence", 0.25, 0.0, 0.9);
		AWARENESS = b.comment("Mobs need a short moment to notice a player (stealth gameplay). Instant when hurt, alerted or very close.")
				.define("awareness", true);
		AWARENESS_GAIN = b.comment("Awareness gain multiplier (higher = faster reactions).")
				.defineInRange("awarenessGain", 1.0, 0.1, 10.0);
		HEARING = b.comment("Mobs hear game events (steps, mining, doors, explosions, projectiles) and investigate.")
				.define("hearing", true);
		// No description is attached; the multiplier ranges from 0.1 to 4.0 and Cfg copies it
		// unchanged.
		HEARING_MULT = b.defineInRange("hearingRangeMultiplier", 1.0, 0.1, 4.0);
		b.pop();

		b.comment("Memory: last known positions, searching, threat and grudges").push("memory");
		MEMORY = b.define("enabled", true);
		// Measured in ticks: the default of 240 is 12 seconds at 20 ticks per second, and 0 is
		// allowed.
		SEARCH_TICKS = b.comment("How long a mob searches the last known position after losing its target.")
				.defineInRange("searchTicks", 240, 0, 2400);
		// 6000 ticks is five minutes at 20 ticks per second; the cap of 72000 is one hour.
		GRUDGE_TICKS = b.comment("How long a mob remembers the player that hurt it (persisted with the entity).")
				.defineInRange("grudgeTicks", 6000, 0, 72000);
		THREAT_SWITCH = b.comment("Mobs switch to the attacker that deals the most damage (threat table).")
				.define("threatTargetSwitching", true);
		b.pop();

		b.comment("Combat tactics").push("combat");
		TACTICS = b.define("enabled", true);
		TACTICS_VS_MOBS = b.comment("Also use tactics when fighting non-player targets (costs more CPU).")
				.define("tacticsVsMobs", false);
		// The range is 0 to 32 with a default of 3; the description says the count shifts by one
		// at Easy and Hard.
		MAX_ATTACKERS = b.comment("Max melee mobs attacking one player simultaneously at Normal difficulty (Easy -1, Hard +1).",
						"Others circle and wait for an opening. 0 disables attack tokens.")
				.defineInRange("maxSimultaneousAttackers", 3, 0, 32);
		FLANKING = b.define("flanking", true);
		// A fraction of maximum health: with 0.25, the threshold for a mob with 20 maximum health
		// is 5.
		RETREAT_HEALTH = b.comment("Health fraction under which non-fearless mobs retreat (undead, golems, creepers never retreat).")
				.defineInRange("retreatHealthFraction", 0.25, 0.0, 0.9);
		RETREAT_REGEN = b.comment("Retreating mobs slowly regenerate while out of reach.")
				.define("retreatRegeneration", false);
		DODGE = b.comment("Mobs sidestep incoming player projectiles.").define("projectileDodge", true);
		DODGE_CHANCE = b.comment("Base dodge chance at Normal difficulty.").defineInRange("dodgeChance", 0.35, 0.0, 1.0);
		ZIGZAG = b.comment("Melee mobs zig-zag while charging a player who aims a bow/crossbow at them.")
				.define("zigzagVsArchers", true);
		PREDICTIVE_AIM = b.comment("Ranged mobs lead moving targets using real projectile ballistics (gravity + drag).")
				.define("predictiveAim", true);
		AIM_SKILL = b.comment("0 = vanilla spread, 1 = perfect aim. Scaled by difficulty.")
				.defineInRange("aimSkill", 0.55, 0.0, 1.0);
		ARC_OVER_ALLIES = b.comment("Ranged mobs lob shots over allies standing in the line of fire.")
				.define("arcOverAllies", true);
		KITING = b.comment("Ranged mobs back off from targets that get too close and seek line of sight.")
				.define("rangedKiting", true);
		SHIELD_AWARE = b.comment("Melee mobs circle around raised shields instead of hitting them head-on.")
				.define("shieldAwareness", true);
		CREEPER_STEALTH = b.comment("Creepers try to approach from the target's blind spot.")
				.define("creeperStealth", true);
		b.pop();

		b.comment("Group behaviour").push("group");
		SQUADS = b.define("squads", true);
		// Squad radius and size have no description; Cfg widens the radius to double, and the size
		// must be at least 2.
		SQUAD_RADIUS = b.defineInRange("squadRadius", 16, 4, 64);
		SQUAD_MAX = b.defineInRange("maxSquadSize", 8, 2, 32);
		SQUAD_COHESION = b.comment("Idle squad members loosely follow their leader.").define("squadCohesion", true);
		ALERT_RADIUS = b.comment("Radius in which a mob that spots a player alerts allies of its faction.")
				.defineInRange("alertRadius", 20, 0, 64);
		b.pop();

		b.comment("Environment reaction").push("environment");
		HAZARDS = b.comment("Mobs move away from primed TNT, hissing creepers and other registered danger zones.")
				.define("hazardAvoidance", true);
		SUN_SHELTER = b.comment("Burning sun-sensitive mobs seek shade when not fighting at close range.")
				.define("sunShelter", true);
		SMART_PATHING = b.comment("Raise pathfinding penalties for fire, berry bushes and powder snow.")
				.define("smartPathing", true);
		b.pop();

		// build follows the last pop, so the spec contains every key defined above.
		SPEC = b.build();
	}

	/**
	 * The private constructor leaves the class as a holder of static members only.
	 */
	private ApexConfig() {
	}
}
