package com.galnefen.core;

import com.galnefen.api.GalneFenEvent;
import com.galnefen.config.Cfg;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ambient.AmbientCreature;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraftforge.common.MinecraftForge;

/**
 * Builds and caches a {@link MobProfile} for each entity type. Classification is derived from
 * vanilla metadata (mob types and entity classes). Results are cached per {@link EntityType} (slimes,
 * sized per mob, are classified each time) and cleared whenever the config generation changes.
 */
public final class MobClassifier {
    /** Entity types tagged to be excluded from APEX-AI control. */
    public static final TagKey<EntityType<?>> EXCLUDED_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            ResourceLocation.fromNamespaceAndPath("galnefen", "excluded"));

    /**
     * Keys compare by reference, which works because each entity type is one registered instance.
     * The map is unsynchronized, so every call that touches it must run on one thread.
     */
    private static final Map<EntityType<?>, MobProfile> CACHE = new IdentityHashMap<>();
    /**
     * Starts at -1 so the first profile() call clears the cache and records the current
     * generation, unless Cfg.generation is itself -1.
     */
    private static int cacheGeneration = -1;

    private MobClassifier() {}

    /** Clears the cache. */
    public static void invalidate() {
        // Leaves cacheGeneration unchanged, so profiles are rebuilt lazily under the same
        // generation on the next lookups.
        CACHE.clear();
    }

    /** Gets or builds the profile for a mob, honoring config generation. */
    public static MobProfile profile(Mob mob) {
        // The generation check runs before the lookup, so a profile built under an older config is
        // never returned. A config reload only has to change Cfg.generation.
        if (cacheGeneration != Cfg.generation) {
            CACHE.clear();
            cacheGeneration = Cfg.generation;
        }
        // There is one profile per type, built from the first mob of that type seen. The
        // instanceof tests in classify therefore use that one mob for every later mob of the type.
        // Slimes and magma cubes differ in width by size, so each gets a profile of its own for
        // the width test.
        EntityType<?> type = mob.m_6095_();
        MobProfile p = CACHE.get(type);
        // classify never returns null, so null here always means the type is not cached yet.
        if (p == null) {
            p = classify(mob);
            if (!(mob instanceof Slime)) CACHE.put(type, p);
        }
        return p;
    }

    private static MobProfile classify(Mob mob) {
        EntityType<?> type = mob.m_6095_();
        ResourceLocation id = EntityType.m_20613_(type);

        // Only pathfinders and the listed special mob kinds get a full profile; anything else is excluded.
        boolean navigable = mob instanceof PathfinderMob || mob instanceof Slime || mob instanceof Ghast
                || mob instanceof Phantom || mob instanceof Shulker || mob instanceof EnderDragon
                || mob instanceof AmbientCreature
                || mob instanceof WaterAnimal;
        // Kinds that fail this test get the bare excluded profile: faction OTHER, default traits,
        // no specialist, and no Classify event is posted.
        if (!navigable) return MobProfile.excluded(id);

        // Honor whitelist/blacklist and tag + modded gates first.
        boolean listed = Cfg.isListed(id);
        // In whitelist mode an unlisted id is excluded. Otherwise a listed id is excluded. For
        // example, whitelist mode with an unlisted id gives excluded = true.
        boolean excluded = Cfg.whitelistMode ? !listed : listed;
        // The tag and modded gates can only add exclusion; they never lift a list decision.
        if (type.m_204039_(EXCLUDED_TAG)) excluded = true;
        if (!Cfg.affectModded && !"minecraft".equals(id.m_135827_())) excluded = true;

        // Excluded profiles from this path still get full traits and the Classify event; excluded
        // is only a flag on them.
        MobProfile p = new MobProfile(id);
        p.excluded = excluded;
        p.faction = factionOf(mob);
        p.specialistKind = specialistOf(mob);
        p.hostile = mob instanceof Enemy;
        // Neutral requires not hostile, so an Enemy that is also a NeutralMob counts only as
        // hostile. Exactly one of hostile, neutral and passive ends up true.
        p.neutral = !p.hostile && (mob instanceof NeutralMob || mob instanceof IronGolem
                || mob instanceof SnowGolem || mob instanceof Llama || mob instanceof Panda
                || mob instanceof Goat || mob instanceof Dolphin || mob instanceof Fox || mob instanceof Axolotl);
        p.passive = !p.hostile && !p.neutral;

        // Faction traits.
        switch (p.faction) {
            // Each case overrides only the listed traits. The others keep their 1.0 and false
            // defaults. END and GOLEM set agility to 0.0.
            case UNDEAD -> { p.fearless = true; p.nightVision = true; p.hearing = 0.9f; p.agility = 0.55f; p.alertness = 0.85f; }
            case ILLAGER -> { p.agility = 1.25f; p.alertness = 1.15f; }
            case ARTHROPOD -> { p.nightVision = true; p.hearing = 1.25f; p.agility = 1.35f; p.alertness = 1.1f; }
            case NETHER -> { p.nightVision = true; p.agility = 0.9f; }
            case END -> { p.nightVision = true; p.fearless = true; p.agility = 0.0f; }
            case AQUATIC -> { p.nightVision = true; p.agility = 0.6f; }
            case CREEPER -> { p.fearless = true; p.nightVision = true; p.agility = 0.7f; p.hearing = 1.1f; }
            case MONSTER -> { p.nightVision = true; }
            case GOLEM -> { p.fearless = true; p.agility = 0.0f; }
            case VILLAGER -> { p.agility = 0.4f; p.alertness = 1.05f; }
            case WILDLIFE -> { p.agility = 0.85f; p.hearing = 1.15f; p.alertness = 1.1f; }
            default -> {}
        }

        // Specialist adjustments.
        if (p.specialistKind == MobProfile.SPEC_BOSS_WARDEN) p.fearless = true;
        // Also runs after the switch, so the width test overrides any faction agility.
        if (mob.m_20205_() > 1.4f) p.agility = 0.0f; // very wide hitboxes get no agility

        // Posted last, so listeners see the finished profile and may change it. Their changes are
        // cached with it (slimes aside) until the generation changes.
        MinecraftForge.EVENT_BUS.post(new GalneFenEvent.Classify(type, p));
        return p;
    }

    /** Derives a faction from the vanilla mob type and entity class. */
    public static Faction factionOf(Mob mob) {
        // The first match wins, so order matters. Shulker is kept out of GOLEM here so it reaches
        // END further down. Creeper is tested before the mob type so it always gets CREEPER.
        if (mob instanceof AbstractGolem && !(mob instanceof Shulker)) return Faction.GOLEM;
        if (mob instanceof AbstractVillager || mob instanceof Allay) return Faction.VILLAGER;
        if (mob instanceof Creeper) return Faction.CREEPER;
        MobType mt = mob.m_6336_();
        if (mt == MobType.f_21641_) return Faction.UNDEAD;
        // Any Raider lands here regardless of mob type, unless an earlier test already matched.
        if (mt == MobType.f_21643_ || mob instanceof Raider) return Faction.ILLAGER;
        if (mt == MobType.f_21642_ && mob instanceof Enemy) return Faction.ARTHROPOD;
        if (mt == MobType.f_21644_ && mob instanceof Enemy) return Faction.AQUATIC;
        if (mob instanceof EnderMan || mob instanceof Endermite || mob instanceof Shulker || mob instanceof EnderDragon) return Faction.END;
        if (mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Blaze) return Faction.NETHER;
        // Remaining enemies go to NETHER when m_5825_() holds, and to MONSTER otherwise.
        if (mob instanceof Enemy) return mob.m_5825_() ? Faction.NETHER : Faction.MONSTER;
        if (mob instanceof Animal || mob instanceof WaterAnimal || mob instanceof AmbientCreature || mob instanceof Strider) return Faction.WILDLIFE;
        return Faction.OTHER;
    }

    /** Identify specialist enemy classes that need role-specific AI. */
    public static byte specialistOf(Mob mob) {
        // The first match wins. Boss classes are tested first, so EnderDragon and ElderGuardian
        // never fall into the swarm or wildlife groups.
        if (mob instanceof Warden || mob instanceof WitherBoss || mob instanceof EnderDragon
                || mob instanceof ElderGuardian || mob instanceof Giant) {
            return MobProfile.SPEC_BOSS_WARDEN;
        }
        if (mob instanceof Zombie) return MobProfile.SPEC_ZOMBIE;
        if (mob instanceof AbstractSkeleton) return MobProfile.SPEC_SKELETON;
        if (mob instanceof Creeper) return MobProfile.SPEC_CREEPER;
        if (mob instanceof Spider) return MobProfile.SPEC_SPIDER;
        if (mob instanceof Pillager || mob instanceof Vindicator
                || mob instanceof SpellcasterIllager || mob instanceof Ravager) return MobProfile.SPEC_ILLAGER;
        if (mob instanceof EnderMan || mob instanceof Witch || mob instanceof Blaze
                || mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin) return MobProfile.SPEC_ELITE;
        if (mob instanceof Guardian || mob instanceof Slime || mob instanceof Ghast
                || mob instanceof Silverfish || mob instanceof Endermite
                || mob instanceof Phantom || mob instanceof Vex
                || mob instanceof Shulker) return MobProfile.SPEC_SWARM_AERIAL;
        // Shulker was already taken by the swarm test above, so only other golems reach this
        // branch.
        if (mob instanceof AbstractGolem
                || mob instanceof AbstractVillager || mob instanceof Allay) return MobProfile.SPEC_GOLEM_VILLAGER;
        if (mob instanceof Animal || mob instanceof WaterAnimal
                || mob instanceof AmbientCreature) return MobProfile.SPEC_WILDLIFE_AQUATIC;
        return MobProfile.SPEC_NONE;
    }
}
