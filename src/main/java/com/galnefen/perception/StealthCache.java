package com.galnefen.perception;

import com.galnefen.config.Cfg;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Per-player stealth-state cache, updated once per tick.
 *
 * <p>Tracks the sneaking/sprinting/light/armour state of every player in the level, plus a
 * per-player smoothed velocity, and is what the detection paths consult
 * when weighing how visibly a player stands out.
 */
public final class StealthCache {

    public static final int ARMOR_LIGHT = 1;
    public static final int ARMOR_MEDIUM = 2;
    public static final int ARMOR_HEAVY = 3;

    public static final class Info {
        public int id;          // entity id
        public long tick;          // last server tick this info was refreshed
        public double px, py, pz;  // last known position (y = feet)
        public double vx, vy, vz;  // smoothed per-tick velocity
        public double ax, az;      // smoothed horizontal acceleration
        public double speed;       // horizontal speed (blocks/tick)
        public int light;          // 0..15 light at eye level, raised by held light sources
        public boolean sneaking;
        public boolean sprinting;

        /** 0..1 armour cover of the player. */
        public float armorCover       = 0f;
        /** 0 (leather) .. 1 (plate): how audible the player's gear is when moving. */
        public float armorNoise       = 0f;
        /** 0.8 .. 1.3: how visible the player's silhouette is. */
        public float armorSilhouette  = 1f;
        /** Armour multiplier applied to the base factor (follows the silhouette). */
        public double armorFactor      = 1.0;

        /* Combined stealth factors refreshed each tick. */

        /** factor: how easily the player stands out (position/state) — <1 discreet/sneaking. */
        public double baseFactor  = 1.0;
        /** factor: concealment from darkness — <1 in the dark. */
        public double lightFactor = 1.0;

        /* Internal change-detection state. */
        Item lastArmor0, lastArmor1, lastArmor2, lastArmor3;
        boolean armorCached;
        boolean initialized;
    }

    /**
     * Keyed by entity id. Entries are created on a player's first update and dropped by the
     * periodic eviction.
     */
    private final Int2ObjectOpenHashMap<Info> infos = new Int2ObjectOpenHashMap<>();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    /**
     * Returns null for ids never seen in update or already evicted.
     */
    public Info get(int id) {
        return infos.get(id);
    }

    /** Recompute every player's info. */
    public void update(ServerLevel level, long now) {
        boolean raining = level.m_46471_();     // weather gate for rain masking
        boolean thunder = level.m_46470_();

        for (ServerPlayer p : level.m_6907_()) {
            Info in = infos.get(p.m_19879_()); // keyed by entity id
            if (in == null) {
                in = new Info();
                in.id = p.m_19879_();
                infos.put(in.id, in);
            }

            double x = p.m_20185_(), y = p.m_20186_(), z = p.m_20189_();

            if (in.initialized) {
                double dvx = x - in.px, dvy = y - in.py, dvz = z - in.pz;
                // Teleport/respawn: the position jumped far more than any plausible per-tick move.
                if (dvx * dvx + dvy * dvy + dvz * dvz > 64.0) {
                    dvx = dvy = dvz = 0;
                    in.vx = in.vy = in.vz = 0;
                    in.ax = in.az = 0;
                } else {
                    // Exponential smoothing with weight 0.5. A steady 0.2 per tick from rest reads
                    // 0.1, 0.15, 0.175, ….
                    double nvx = in.vx * 0.5 + dvx * 0.5, nvy = in.vy * 0.5 + dvy * 0.5, nvz = in.vz * 0.5 + dvz * 0.5;
                    // Acceleration is derived from the change in smoothed velocity. Vertical
                    // acceleration is not tracked.
                    in.ax = in.ax * 0.5 + (nvx - in.vx) * 0.5; // smoothed horizontal acceleration
                    in.az = in.az * 0.5 + (nvz - in.vz) * 0.5;
                    in.vx = nvx;
                    in.vy = nvy;
                    in.vz = nvz;
                }
            }
            // On the first update velocity stays 0, since there is no previous position yet.
            in.initialized = true;
            in.px = x;
            in.py = y;
            in.pz = z;
            in.tick = now;
            // Horizontal only, so falling or jumping does not raise speed.
            in.speed = Math.sqrt(in.vx * in.vx + in.vz * in.vz);
            in.sneaking = p.m_20163_();
            in.sprinting = p.m_20142_();
            in.armorCover = p.m_21207_(); // armour cover, 0..1

            /* Armour noise + silhouette, CACHED per worn-set. */
            Item feet = p.m_6844_(EquipmentSlot.FEET).m_41720_();
            Item legs = p.m_6844_(EquipmentSlot.LEGS).m_41720_();
            Item chest = p.m_6844_(EquipmentSlot.CHEST).m_41720_();
            Item head = p.m_6844_(EquipmentSlot.HEAD).m_41720_();
            // Items are compared by identity. Tier counts are recomputed only when an item in one
            // of the four slots changes.
            if (!in.armorCached || feet != in.lastArmor0 || legs != in.lastArmor1 || chest != in.lastArmor2 || head != in.lastArmor3) {
                in.lastArmor0 = feet;
                in.lastArmor1 = legs;
                in.lastArmor2 = chest;
                in.lastArmor3 = head;
                in.armorCached = true;
                int light = 0, medium = 0, heavy = 0;
                for (int s = 0; s < 4; s++) {
                    // Slot order 0–3 is feet, legs, chest, head, matching lastArmor0–3.
                    Item it = (s == 0 ? feet : s == 1 ? legs : s == 2 ? chest : head);
                    if (it instanceof ArmorItem ai) {
                        String mat = ai.m_40401_().m_6082_();
                        int tier = classifyArmorPiece(mat, ai.m_40404_(), ai.m_40405_());
                        if (tier == ARMOR_LIGHT) light++; else if (tier == ARMOR_MEDIUM) medium++; else if (tier == ARMOR_HEAVY) heavy++;
                    }
                }
                // SILHOUETTE: leather hides the build, plate broadens it.
                in.armorSilhouette = computeArmorSilhouette(light, medium, heavy);
                // NOISE: leather is silent, metal rings.
                // 0..1.
                in.armorNoise = computeArmorNoise(light, medium, heavy);
                // armour multiplier follows the silhouette
                in.armorFactor = in.armorSilhouette;
            }

            /* Physical state. */
            cursor.m_122169_(x, p.m_20188_(), z); // eye level (y = eyes)
            int light = level.m_46803_(cursor); // block + sky light at the eye position
            // Held light can only raise the level, never lower it.
            light = Math.max(light, heldLight(p.m_21205_())); // held light sources raise the light level
            light = Math.max(light, heldLight(p.m_21206_()));
            in.light = light;

            double f = in.armorFactor; // armour multiplier
            // For example, four heavy pieces give noise 0.8 and silhouette 1.22, so sprinting
            // gives 1.22 × (1.18 + 0.08) ≈ 1.54.
            if (in.sprinting) // sprint trumps sneak
                f *= 1.18 + 0.10 * Math.max(in.armorNoise, in.armorCover * 0.6F); // sprinting exposes, more so in noisy or covering armour
            else if (in.sneaking)
                f *= in.speed < 0.015 ? (light <= 7 ? 0.68 : 0.76) : 0.84; // still crouch is stealthiest, more so in the dark

            else if (in.speed < 0.015) // standing still without crouching
                f *= light <= 7 ? 0.85 : 0.92;
            if (p.m_6060_()) // on fire
                f *= 1.35;
            if (p.m_21023_(MobEffects.f_19619_))
                f *= 1.6;
            // rain falling on the player masks them, more in a thunderstorm
            if (Cfg.weatherInfluence > 0 && raining && level.m_46758_(cursor))
                f *= 1.0 - Cfg.weatherInfluence * (thunder ? 1.0 : 0.6);
            // baseFactor is not clamped here. Perception clamps the final product.
            in.baseFactor = f;

            in.lightFactor = computeLightFactor(light, Cfg.lightInfluence);
        }

        // Eviction runs only on ticks divisible by 128 and removes entries not refreshed for more
        // than 40 ticks. A player who leaves can linger up to about 168 ticks.
        if ((now & 127) == 0) { // evict stale players every 128 ticks
            ObjectIterator<Int2ObjectMap.Entry<Info>> it = infos.int2ObjectEntrySet().iterator();
            while (it.hasNext())
                if (now - it.next().getValue().tick > 40)
                    it.remove();
        }
    }

    /* ---------------- Armour classification ----------------- */

    /**
     * True iff s contains needle ignoring ASCII case.
     * {@code needle} has to be lowercase.
     */
    public static boolean containsIgnoreCaseAscii(String s, String needle) {
        // A null argument never matches. An empty needle always does.
        if (s == null || needle == null)
            return false;
        int nLen = needle.length();
        if (nLen == 0)
            return true;
        int limit = s.length() - nLen;
        if (limit < 0)
            return false;
        char first = needle.charAt(0);
        for (int i = 0; i <= limit; i++) {
            if (toLowerAscii(s.charAt(i)) != first)
                continue;
            int j = 1;
            while (j < nLen && toLowerAscii(s.charAt(i + j)) == needle.charAt(j))
                j++;
            if (j == nLen)
                return true;
        }
        return false;
    }

    private static char toLowerAscii(char c) {
        // Only A–Z are folded. Other characters, including non-ASCII letters, compare unchanged.
        return (c >= 'A' && c <= 'Z') ? (char) (c + 32) : c;
    }

    /**
     * One armour piece → weight TIER (material name first, stats as fallback).
     * Pure + unit-testable. The three tiers drive the sensor signature.
     */
    public static int classifyArmorPiece(String materialName, int defense, float toughness) {
        // Name checks run in this order, so a name containing both "leather" and "iron" is light.
        if (materialName != null) {
            if (containsIgnoreCaseAscii(materialName, "leather") || containsIgnoreCaseAscii(materialName, "wool") || containsIgnoreCaseAscii(materialName, "cloth") || containsIgnoreCaseAscii(materialName, "padded"))
                return ARMOR_LIGHT;
            if (containsIgnoreCaseAscii(materialName, "chain"))
                return ARMOR_MEDIUM;
            if (containsIgnoreCaseAscii(materialName, "iron") || containsIgnoreCaseAscii(materialName, "gold") || containsIgnoreCaseAscii(materialName, "diamond") || containsIgnoreCaseAscii(materialName, "netherite"))
                return ARMOR_HEAVY;
        }
        // For example, defense 4 with toughness 0 is medium, while any positive toughness is
        // heavy.
        if (toughness > 0f || defense >= 5) // fallback on stats (toughness or defense >= 5 → heavy; defense >= 3 → medium)
            return ARMOR_HEAVY;
        if (defense >= 3)
            return ARMOR_MEDIUM;
        return ARMOR_LIGHT;
    }

    /**
     * Silhouette visibility for a worn-piece tier mix: light pieces hide the build; heavy plate
     * broadens the silhouette. Per-piece tier contributions, clamped [0.80 ; 1.30]
     */
    public static float computeArmorSilhouette(int light, int medium, int heavy) {
        // With at most four pieces the result stays between 0.88 (all light) and 1.22 (all heavy).
        // The clamps only matter for larger counts.
        float sil = 1f - 0.030f * light + 0.020f * medium + 0.055f * heavy;
        return Math.max(0.80f, Math.min(1.30f, sil));
    }

    /**
     * Wearer-noise for the worn tier mix — leather is silent, metal
     * is loud. 0..1.
     */
    public static float computeArmorNoise(int light, int medium, int heavy) {
        // Light pieces add nothing. Four heavy pieces give 0.8.
        float noise = 0.00f * light + 0.12f * medium + 0.20f * heavy;
        return Math.max(0f, Math.min(1f, noise));
    }

    /**
     * Light concealment factor: full light (15) → 1.0 (no concealment), pitch dark
     * → 1 − lightInfluence. The curve follows darkness^1.5.
     */
    public static double computeLightFactor(int light, double lightInfluence) {
        // With lightInfluence 0.5, light 0 gives 0.5 and light 7 gives 1 − 0.5 × (8/15)^1.5 ≈
        // 0.81.
        int clamped = Math.max(0, Math.min(15, light));
        double darkness = 1 - (double) clamped / 15;
        return 1 - lightInfluence * Math.pow(darkness, 1.5);
    }

    /**
     * Light emitted by the block of a held block item, or 0.
     */
    private static int heldLight(ItemStack s) {
        // An empty stack or a non-block item gives 0.
        if (!s.m_41619_() && s.m_41720_() instanceof BlockItem bi)
            return bi.m_40614_().m_49966_().m_60791_();
        return 0;
    }
}
