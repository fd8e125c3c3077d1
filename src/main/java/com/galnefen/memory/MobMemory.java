package com.galnefen.memory;

import com.galnefen.config.Cfg;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.phys.Vec3;

/**
 * A mob's accumulated knowledge of who's been fighting it: the last sighting (position, velocity,
 * acceleration and heading), a small top-N threat table (decaying per-attacker scores), and an optional
 * grudge. The grudge is mirrored into {@code PersistentData} so it survives saving and reloading.
 */
public final class MobMemory {
    private static final String NBT_GRUDGE = "galnefen.grudge";
    private static final String NBT_GRUDGE_UNTIL = "galnefen.grudgeUntil";
    public static final int SLOTS = 4;

    // Last sighting of the current target.
    public int targetId = -1;
    public double lastX, lastY, lastZ;
    public double velX, velZ;          // horizontal velocity at the last sighting (blocks/tick)
    public double accX, accZ;          // horizontal acceleration at the last sighting (blocks/tick²)
    public double lastHeadingX = 0, lastHeadingZ = 1; // unit heading; falls back to the target's yaw when it stands still
    public long   lastSeenTick = Long.MIN_VALUE;

    // Who's been hurting us, and how bad. Parallel arrays.
    private final int[]   threatIds = {-1, -1, -1, -1};
    private final float[] threat    = new float[SLOTS];
    private long lastDecayTick;

    // Persistent grudge.
    public UUID grudge;
    public long grudgeUntil;

    /** Records the target's current state: position, horizontal velocity, and optionally its horizontal
     *  acceleration, so prediction can curve instead of assuming the velocity stays frozen. */
    public void observe(LivingEntity target, long gameTick, double velX, double velZ) {
        observe(target, gameTick, velX, velZ, 0, 0);
    }

    public void observe(LivingEntity target, long gameTick, double velX, double velZ, double accX, double accZ) {
        this.targetId = target.m_19879_();
        this.lastX = target.m_20185_();
        this.lastY = target.m_20186_();
        this.lastZ = target.m_20189_();
        this.velX = velX;
        this.velZ = velZ;
        this.accX = accX;
        this.accZ = accZ;
        double len = Math.sqrt(velX * velX + velZ * velZ);
        // Below 0.015 blocks/tick the target counts as standing still and the heading comes from
        // its angle in degrees: 90° gives (-1, 0).
        if (len > 0.015) {
            lastHeadingX = velX / len;
            lastHeadingZ = velZ / len;
        } else {
            double r = Math.toRadians(target.m_146908_());
            lastHeadingX = -Math.sin(r);
            lastHeadingZ = Math.cos(r);
        }
        this.lastSeenTick = gameTick;
    }

    /** Whether we've seen the current target recently enough to navigate toward its last position. */
    public boolean hasRecentSighting(long gameTick, int withinTicks) {
        // targetId is checked first because lastSeenTick starts at Long.MIN_VALUE and the
        // subtraction would overflow.
        return targetId != -1 && gameTick - lastSeenTick <= withinTicks;
    }

    /** Predicted position after line-of-sight was lost: a projection with geometrically decaying
     *  velocity plus a capped acceleration term, clamped to a maximum reach. Before the first sighting
     *  the elapsed time collapses to 0, so the minimum lookahead is used. */
    public Vec3 predictedLostPosition(long gameTick) {
        // Before any sighting the subtraction overflows to a negative value, which the clamp turns
        // into 0.
        long elapsed = Math.max(0L, gameTick - lastSeenTick);
        return predictLostPosition(lastX, lastY, lastZ, velX, velZ, accX, accZ, elapsed);
    }

    /** The pure kernel behind {@link #predictedLostPosition}: everything a prediction depends on is an
     *  argument, so it can be checked without a level. */
    public static Vec3 predictLostPosition(double lastX, double lastY, double lastZ,
                                           double velX, double velZ, double accX, double accZ,
                                           long ticksSinceSeen) {
        // Lookahead runs from 12 to 36 ticks; anything past 24 elapsed ticks adds nothing.
        // Example: 8 ticks gives t = 20 and vScale = 0.96^20 ≈ 0.44, so 0.2 blocks/tick moves
        // about 1.77 blocks.
        double t = Math.min(36.0, Math.max(0.0, ticksSinceSeen) + 12.0);
        // Velocity decays geometrically over the lookahead.
        double lambda = 0.96;
        double vScale = Math.pow(lambda, t);
        double accT = Math.min(t, 14.0); // acceleration only applies over the first 14 ticks
        // Once t reaches 14 the acceleration term is acc × 98.
        double ox = velX * vScale * t + accX * (0.5 * accT * accT);
        double oz = velZ * vScale * t + accZ * (0.5 * accT * accT);
        // Absolute cap on the horizontal offset.
        double maxReach = 10.0;
        double r = Math.sqrt(ox * ox + oz * oz);
        // Scaling keeps the direction; Y is never predicted.
        if (r > maxReach) {
            double k = maxReach / r;
            ox *= k;
            oz *= k;
        }
        return new Vec3(lastX + ox, lastY, lastZ + oz);
    }

    /**
     * Horizontal offset for squad member {@code memberIdx} of {@code squadSize}, so a squad covers a fan of
     * candidate paths instead of all searching the exact same spot. Members are spread evenly across
     * ±60° around the heading, the first at -60° and the last at +60°. Uses the recorded velocity when it
     * is above the motion threshold, otherwise the last heading.
     *
     * Apply the result to the {@link #predictedLostPosition}. {@code squadSize <= 1} or a non-positive
     * {@code radius} return {@link Vec3#ZERO}.
     */
    public Vec3 sectorSearchOffset(int memberIdx, int squadSize, double radius) {
        double hx = lastHeadingX, hz = lastHeadingZ;
        double v2 = velX * velX + velZ * velZ;
        if (v2 > 0.000225) { // >0.015 bpt, the same committed-motion threshold observe() uses for heading
            double inv = 1.0 / Math.sqrt(v2);
            hx = velX * inv;
            hz = velZ * inv;
        }
        return sectorSearchOffset(hx, hz, memberIdx, squadSize, radius);
    }

    /** The pure kernel behind {@link #sectorSearchOffset(int, int, double)}: everything a displacement
     *  depends on is an argument, so it can be checked without a level. */
    public static Vec3 sectorSearchOffset(double headingX, double headingZ, int memberIdx, int squadSize, double radius) {
        if (squadSize <= 1 || radius <= 0) {
            return Vec3.f_82478_;
        }
        // A near-zero heading falls back to +Z.
        double len = Math.sqrt(headingX * headingX + headingZ * headingZ);
        double hx = len > 1.0e-4 ? headingX / len : 0.0;
        double hz = len > 1.0e-4 ? headingZ / len : 1.0;
        // Fan angle: linear from -60° for the first member to +60° for the last.
        int idx = Math.max(0, Math.min(squadSize - 1, memberIdx));
        // Example: 4 members give t = -1, -1/3, 1/3, 1, which is -60°, -20°, 20° and 60°.
        double t = (2.0 * idx) / (squadSize - 1) - 1.0; // -1 .. +1 across the squad
        double angle = t * (Math.PI / 3.0);             // ±60°
        double cos = Math.cos(angle), sin = Math.sin(angle);
        // Rotate the unit heading by the fan angle; alternate radial depth so neighbours' endpoints
        // don't all sit on one ring.
        double dx = hx * cos - hz * sin;
        double dz = hx * sin + hz * cos;
        // Odd members search at 0.78 of the radius: radius 5 gives 3.9.
        double depth = (idx & 1) == 0 ? 1.0 : 0.78;
        double r = radius * depth;
        return new Vec3(dx * r, 0.0, dz * r);
    }

    /** Heuristic score of how exposed a target is; higher is more vulnerable, weighted down with distance. */
    public static double vulnerabilityScore(double healthRatio, boolean usingFoodOrPotion, boolean drawingRanged,
                                            float armorCover, double distSqr) {
        double score = 0.0;
        // 196 is 14 squared, so eating counts only within 14 blocks.
        if (usingFoodOrPotion && distSqr <= 196.0) {
            score += 12.0;
        }
        if (drawingRanged) {
            score += 6.5;
        }
        double clampedHp = Math.max(0.0, Math.min(1.0, healthRatio));
        if (clampedHp < 0.35) {
            // The bonus jumps in below 0.35: just under it adds about 9.1, and a ratio of 0.2 adds
            // 11.2.
            score += (1.0 - clampedHp) * 14.0;
        }
        float clampedArmor = Math.max(0.0F, Math.min(1.0F, armorCover));
        if (clampedArmor < 0.35F) {
            // Armour cover of 0 adds 2.1.
            score += (0.35 - clampedArmor) * 6.0;
        }
        double dist = Math.sqrt(Math.max(0.0, distSqr));
        // Full weight within 3 blocks; at 13 blocks the score is divided by 1.8.
        double distWeight = 1.0 / (1.0 + Math.max(0.0, dist - 3.0) * 0.08);
        return score * distWeight;
    }

    /** Whether the entity is currently eating or drinking. */
    public static boolean isUsingFoodOrPotion(LivingEntity entity) {
        if (!entity.m_6117_()) {
            return false;
        }
        ItemStack use = entity.m_21211_();
        if (use.m_41619_()) {
            return false;
        }
        if (use.m_41614_()) {
            return true;
        }
        UseAnim anim = use.m_41780_();
        return anim == UseAnim.EAT || anim == UseAnim.DRINK;
    }

    /** Attacker id stored in the given threat slot, or -1 if the slot is empty or out of range. */
    public int threatIdAt(int slot) { return slot >= 0 && slot < SLOTS ? threatIds[slot] : -1; }

    /** Forgets only the current *target*, keeping the threat table intact. */
    public void forgetTarget() { this.targetId = -1; }

    /** Adds threat from an attacker (e.g. proportional to damage dealt). */
    public void addThreat(int attackerId, float amount) {
        // min also scans empty slots, but a free slot is always preferred; among equal scores the
        // lowest index is evicted.
        int free = -1, min = 0;
        for (int i = 0; i < SLOTS; i++) {
            if (threatIds[i] == attackerId) { threat[i] += amount; return; }
            if (threatIds[i] == -1 && free == -1) free = i;
            if (threat[i] < threat[min]) min = i;
        }
        int slot = free != -1 ? free : min; // evict the weakest threat if the table is full
        // The newcomer replaces the weakest entry even when its own amount is smaller.
        threatIds[slot] = attackerId;
        threat[slot] = amount;
    }

    /** Current threat score for an attacker (0 if unknown). */
    public float threatOf(int attackerId) {
        for (int i = 0; i < SLOTS; i++) if (threatIds[i] == attackerId) return threat[i];
        return 0f;
    }

    /** Exponential decay so old grievances fade. Runs at most once per 20 ticks. */
    public void decay(long gameTick) {
        // dt runs from the last actual decay, not the last call, so skipped ticks still count: dt
        // 40 gives k = 0.933² ≈ 0.87.
        long dt = gameTick - lastDecayTick;
        if (dt < 20) return;
        lastDecayTick = gameTick;
        // Skip the Math.pow entirely when no slot holds a threat; otherwise compute the factor once.
        if ((threatIds[0] & threatIds[1] & threatIds[2] & threatIds[3]) == -1) return; // no live threats
        float k = (float) Math.pow(0.933, dt / 20.0); // ~6.7% decay per second
        for (int i = 0; i < SLOTS; i++) {
            if (threatIds[i] == -1) continue;
            // Example: a threat of 10 becomes 9.33 after 20 ticks; once below 0.5 the slot is
            // freed.
            threat[i] *= k;
            if (threat[i] < 0.5f) { threatIds[i] = -1; threat[i] = 0f; } // evict faded threats
        }
    }

    /** The highest-threat attacker id, or -1 if the slate is clean. */
    public int topThreatId() {
        int best = -1; float v = 0f;
        // Only scores above 0 count; ties keep the lower slot.
        for (int i = 0; i < SLOTS; i++) if (threatIds[i] != -1 && threat[i] > v) { v = threat[i]; best = threatIds[i]; }
        return best;
    }

    /** The highest threat score, or 0 if the slate is clean. */
    public float topThreat() {
        float v = 0f;
        for (int i = 0; i < SLOTS; i++) if (threatIds[i] != -1) v = Math.max(v, threat[i]);
        return v;
    }

    // --- Grudges ---

    public void setGrudge(Mob mob, UUID playerUuid, long gameTick) {
        // A non-positive grudge length disables grudges and leaves any existing one untouched.
        if (Cfg.grudgeTicks <= 0) return;
        long until = gameTick + Cfg.grudgeTicks;
        // playerUuid must be non-null. Small extensions and any shortening are not written, so the
        // stored expiry can differ from grudgeUntil; after a reload a grudge may end up to 200
        // ticks early, or outlast a shortened one.
        boolean changed = !playerUuid.equals(grudge) || until - grudgeUntil > 200;
        this.grudge = playerUuid;
        this.grudgeUntil = until;
        if (changed) {
            // Only write NBT when the grudge target changes or the expiry moves by more than 200 ticks.
            CompoundTag tag = mob.getPersistentData();
            tag.m_128362_(NBT_GRUDGE, playerUuid);
            tag.m_128356_(NBT_GRUDGE_UNTIL, until);
        }
    }

    public boolean hasGrudge(long gameTick) {
        return grudge != null && gameTick < grudgeUntil;
    }

    public void clearGrudge(Mob mob) {
        // grudgeUntil is left as it is; hasGrudge checks grudge for null first.
        this.grudge = null;
        CompoundTag tag = mob.getPersistentData();
        tag.m_128473_(NBT_GRUDGE);
        tag.m_128473_(NBT_GRUDGE_UNTIL);
    }

    /** Loads a persisted grudge from the entity, clearing it if it has already expired. */
    public void load(Mob mob, long gameTick) {
        CompoundTag tag = mob.getPersistentData();
        if (tag.m_128403_(NBT_GRUDGE)) {
            long until = tag.m_128454_(NBT_GRUDGE_UNTIL);
            // Same strict bound as hasGrudge, so a grudge expiring exactly now is cleared instead
            // of loaded.
            if (until > gameTick) {
                this.grudge = tag.m_128342_(NBT_GRUDGE);
                this.grudgeUntil = until;
            } else {
                clearGrudge(mob);
            }
        }
    }

    public String describe(long gameTick) {
        StringBuilder sb = new StringBuilder();
        sb.append("lastSeen=").append(targetId == -1 ? "-" : (gameTick - lastSeenTick) + "t ago");
        sb.append(" threat=[");
        for (int i = 0; i < SLOTS; i++) {
            if (threatIds[i] != -1) sb.append('#').append(threatIds[i]).append(':').append(String.format("%.1f", threat[i])).append(' ');
        }
        sb.append(']');
        // Remaining ticks are shown in whole seconds, truncated.
        if (hasGrudge(gameTick)) sb.append(" grudge=").append((grudgeUntil - gameTick) / 20).append('s');
        return sb.toString();
    }
}
