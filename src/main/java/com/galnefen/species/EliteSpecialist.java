/*
 * Per-tick combat adjustments for Endermen, Witches, Blazes, Piglins, Piglin Brutes, Hoglins and
 * Zoglins. tickCombat picks one branch from the runtime class of the brain's mob, and
 * tickTacticalRanged is a separate tactic hook for Witches and crossbow Piglins. Public helpers
 * are pure: they return a mode, a tactic, a flag or a small Vec3 built from a unit to-target
 * direction and a distance. The private tick methods read live world state, call those helpers and
 * apply the results through Movement.impulse, direct velocity setting, or brain memory and tactic
 * changes. Per-brain timestamps such as lastLungeTick, lastBackstepTick and tacticSince limit how
 * often each move can fire, and circleDir is flipped after many moves so that successive steps
 * alternate sides. CEILING_CURSOR and PACK_BUF are static scratch objects shared by every method,
 * so each use sets or clears them before reading and nothing is kept in them between calls.
 */
package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.Faction;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Combat micro-behaviour for Endermen, Witches, Blazes, Piglins, Piglin Brutes,
 * Hoglins and Zoglins.
 * <p>Most helpers are pure functions that return integer modes, flags or
 * {@link Vec3} impulses; the tick methods apply them to the live mob. A shared
 * block cursor and pack buffer are reused to avoid allocations.
 */
public final class EliteSpecialist {

    /** Engagement modes returned by {@link #evaluateEndermanEngagement}. */
    public static final int ENDERMAN_NORMAL = 0;
    /**
     * Used when the target's measured headroom is under 2.75 and it is within 7.5 blocks; with the
     * readings measureTargetCeilingClearance returns, that means a value of 1.5 or 2.0.
     */
    public static final int ENDERMAN_ROOF_STANDOFF = 1;
    /** Target is in water or riding a boat. */
    public static final int ENDERMAN_WATER_BOAT_STANDOFF = 2;
    /** Target has open headroom and is looking at the Enderman. */
    public static final int ENDERMAN_BLINK_FLANK = 3;

    /** Shared "current block" probe, mutated in-place to avoid garbage. */
    private static final BlockPos.MutableBlockPos CEILING_CURSOR = new BlockPos.MutableBlockPos();

    /** Scratch buffer of nearby brains for pack-aware logic. */
    private static final ArrayList<MobBrain> PACK_BUF = new ArrayList<>();

    /**
     * No instances are made; every member is static, and the shared scratch objects belong to the
     * class.
     */
    private EliteSpecialist() {
    }

    // =======================================================================
    // Enderman blink-pin system
    // =======================================================================

    /**
     * Decide how to engage a target given distance, target ceiling clearance,
     * and target stance. Returns one of the four engagement-mode constants.
     */
    public static int evaluateEndermanEngagement(double dist, double targetCeilingClearance,
                                                 boolean targetInWaterOrBoat,
                                                 boolean targetLookingAtEnderman, double hpRatio) {
        // Water or a boat wins over every other case, so a target in a boat under a low ceiling
        // still yields ENDERMAN_WATER_BOAT_STANDOFF.
        if (targetInWaterOrBoat) {
            return ENDERMAN_WATER_BOAT_STANDOFF;
        }
        // The 2.75 cut splits the four clearance readings: 1.5 and 2.0 fall below it, 3.0 and 4.0
        // above. Example: dist 6 with clearance 2.0 gives the roof standoff, but dist 9 under the
        // same ceiling fails this test and the next one, so it returns ENDERMAN_NORMAL.
        if (targetCeilingClearance < 2.75 && dist < 7.5) {
            return ENDERMAN_ROOF_STANDOFF;
        }
        // Flanking needs the open band from 5 to 24 blocks. Example: dist 10, clearance 3.0 and a
        // watching target give ENDERMAN_BLINK_FLANK, while the same target at dist 4 gives
        // ENDERMAN_NORMAL.
        if (targetCeilingClearance >= 2.75 && targetLookingAtEnderman && dist > 5.0 && dist < 24.0) {
            return ENDERMAN_BLINK_FLANK;
        }
        return ENDERMAN_NORMAL;
    }

    /**
     * Compute a "shadow step" impulse — strafing onto the side flank while the
     * target is looking at the Enderman, with a small forward component.
     *
     * @param sideDir sign of the circle direction (+1 / -1)
     */
    public static Vec3 computeEndermanShadowStep(double toTargetUx, double toTargetUz, double dist,
                                                 double targetFacingCos, int sideDir) {
        // Acts only when the target faces the Enderman closely (cosine above 0.82) and the gap is
        // 2.8 to 18 blocks; otherwise it returns Vec3.f_82478_, which callers drop through their
        // length checks.
        if (targetFacingCos <= 0.82 || dist < 2.8 || dist > 18.0) {
            return Vec3.f_82478_;
        }
        // Any non-negative sideDir counts as +1, so a zero direction still picks a side.
        int side = sideDir >= 0 ? 1 : -1;
        // (lx, lz) is the to-target unit turned a quarter turn, to the left or right according to
        // side. Example: to-target (1, 0) with side +1 gives (0, 1), so the result is (0.18, 0,
        // 0.38); with side -1 it is (0.18, 0, -0.38).
        double lx = -toTargetUz * side;
        double lz = toTargetUx * side;
        double forward = 0.18;
        double lateral = 0.38;
        double vx = toTargetUx * forward + lx * lateral;
        double vz = toTargetUz * forward + lz * lateral;
        return new Vec3(vx, 0.0, vz);
    }

    /**
     * Backstab blindspot. If the Enderman is on the ground behind the target
     * and within short range, return a forward lunge impulse.
     */
    public static Vec3 computeEndermanBlindspotBackstab(double toTargetUx, double toTargetUz, double dist,
                                                        double targetFacingCos, boolean onGround) {
        // The target must face away (cosine below -0.15, which puts the Enderman behind it), the
        // Enderman must be on the ground, and the gap must be 2.2 to 4.8 blocks.
        if (!onGround || targetFacingCos >= -0.15 || dist < 2.2 || dist > 4.8) {
            return Vec3.f_82478_;
        }
        double forward = 0.36;
        double vx = toTargetUx * forward;
        // Adds a small lift of 0.08 to the forward push of 0.36; to-target (0.6, 0.8) yields
        // (0.216, 0.08, 0.288).
        double vy = 0.08;
        double vz = toTargetUz * forward;
        return new Vec3(vx, vy, vz);
    }

    /**
     * Probe the blocks above the target's feet and return a coarse headroom
     * estimate (1.5, 2.0, 3.0 or 4.0).
     */
    public static double measureTargetCeilingClearance(Level level, LivingEntity target) {
        // With no Enderman given, only the column above the target is probed.
        return measureTargetCeilingClearance(level, target, null);
    }

    /**
     * Variant that also probes the head-height blocks on the Enderman's side
     * of the target, so an overhang next to the target counts as a ceiling.
     */
    public static double measureTargetCeilingClearance(Level level, LivingEntity target, LivingEntity enderman) {
        // Integer block coordinates of the target; every probe is relative to this column, with by
        // as the target's own block row.
        int bx = target.m_146903_();
        int by = target.m_146904_();
        int bz = target.m_146907_();
        // The row two above the target's block is checked first. A block counts as open when its
        // m_60812_ shape reports m_83281_, and a block that is not open here gives 2.0 at once.
        CEILING_CURSOR.m_122178_(bx, by + 2, bz);
        BlockState headState = level.m_8055_(CEILING_CURSOR);
        boolean openAt2 = headState.m_60812_(level, CEILING_CURSOR).m_83281_();
        if (!openAt2) {
            return 2.0;
        }
        // Integer.compare gives -1, 0 or 1 per axis, pointing one block from the target's column
        // toward the Enderman. Example: an Enderman at bx + 3, bz - 2 gives sx = 1 and sz = -1, so
        // the diagonal neighbour and both orthogonal neighbours are probed at the head row.
        if (enderman != null) {
            int sx = Integer.compare(enderman.m_146903_(), bx);
            int sz = Integer.compare(enderman.m_146907_(), bz);
            // When the Enderman stands in the target's own column, both signs are zero and the
            // side probes are skipped.
            if (sx != 0 || sz != 0) {
                CEILING_CURSOR.m_122178_(bx + sx, by + 2, bz + sz);
                BlockState lidState = level.m_8055_(CEILING_CURSOR);
                if (!lidState.m_60812_(level, CEILING_CURSOR).m_83281_()) {
                    return 2.0;
                }
                // On a diagonal approach both orthogonal neighbours are probed as well, so a
                // ceiling over either corner counts.
                if (sx != 0 && sz != 0) {
                    CEILING_CURSOR.m_122178_(bx + sx, by + 2, bz);
                    if (!level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_()) {
                        return 2.0;
                    }
                    CEILING_CURSOR.m_122178_(bx, by + 2, bz + sz);
                    if (!level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_()) {
                        return 2.0;
                    }
                }
            }
        }
        // This probe runs after the head-row checks, so a block in the row just above the target
        // gives 1.5 only when every head-row check has passed.
        CEILING_CURSOR.m_122178_(bx, by + 1, bz);
        BlockState feetState = level.m_8055_(CEILING_CURSOR);
        if (!feetState.m_60812_(level, CEILING_CURSOR).m_83281_()) {
            return 1.5;
        }
        // The third row up decides between 3.0 and 4.0; 4.0 means the three rows above the
        // target's block were all open, and nothing higher is examined.
        CEILING_CURSOR.m_122178_(bx, by + 3, bz);
        BlockState topState = level.m_8055_(CEILING_CURSOR);
        if (!topState.m_60812_(level, CEILING_CURSOR).m_83281_()) {
            return 3.0;
        }
        return 4.0;
    }

    /**
     * Cached variant used by hot loops — the probe runs at most once per tick
     * per brain.
     */
    public static double measureTargetCeilingClearanceCached(MobBrain b, LivingEntity target, Mob enderman, long now) {
        // The cache key is only the tick number, so within one tick every call for this brain
        // returns the first result, whatever target or Enderman is passed later.
        if (b.lastClearanceCheckTick == now) {
            return b.lastClearanceValue;
        }
        double val = measureTargetCeilingClearance(b.ai.level, target, enderman);
        // Stamping the tick after the probe keeps lastClearanceValue and lastClearanceCheckTick in
        // step.
        b.lastClearanceCheckTick = now;
        b.lastClearanceValue = val;
        return val;
    }

    // =======================================================================
    // Witch shaman brew
    // =======================================================================

    /**
     * Decide whether a Witch should kite away from its target. A drinking
     * Witch only kites at close range; otherwise the threshold is wider when
     * it has no nearby allies.
     */
    public static boolean shouldWitchKite(double dist, boolean isDrinkingPotion, double hpRatio,
                                          int nearbyAllies) {
        // While drinking, the kite trigger shrinks to 5 blocks, whatever the ally count.
        if (isDrinkingPotion) {
            return dist < 5.0;
        }
        // A solo Witch backs off sooner: at dist 7 a lone Witch kites (7 < 8.5), while one with
        // allies does not (7 >= 6.5).
        double threshold = (nearbyAllies == 0) ? 8.5 : 6.5;
        return dist < threshold;
    }

    /**
     * Overload that derives the solo kite threshold from the optimal throw ring.
     */
    public static boolean shouldWitchKite(double dist, boolean isDrinkingPotion, double hpRatio,
                                          int nearbyAllies, double optimalThrowRing) {
        if (isDrinkingPotion) {
            return dist < 5.0;
        }
        // The solo threshold is the ring minus 1.2, capped at 5.6. Example: a ring of 7.0 gives
        // min(5.6, 5.8) = 5.6; only a ring below 6.8 lowers it, so a ring of 6.5 gives 5.3.
        double threshold = (nearbyAllies == 0)
                ? Math.min(5.6, optimalThrowRing - 1.2)
                : 6.2;
        return dist < threshold;
    }

    /**
     * Selects the witch's preferred range ring from the target's debuffs. A
     * target that is both poisoned and slowed is kept at the widest ring; an
     * undebuffed target is approached closer, more so when allies are near.
     */
    public static double computeWitchOptimalThrowRing(boolean targetSlowed, boolean targetPoisoned, int nearbyAllies) {
        // Full debuff keeps the Witch furthest out at 9.2; exactly one of the two debuffs gives
        // 7.8.
        if (targetSlowed && targetPoisoned) {
            return 9.2;
        }
        if (!targetSlowed && !targetPoisoned) {
            // With no debuff the ring is 6.2 when allies are near and 7.0 when alone.
            return nearbyAllies > 0 ? 6.2 : 7.0;
        }
        return 7.8;
    }

    /**
     * Keep pressure on already-debuffed targets once they enter control
     * range, instead of retreating immediately between throws.
     */
    public static Vec3 computeWitchDebuffPressureStep(double toTargetUx, double toTargetUz, double dist,
                                                      boolean targetSlowed, boolean targetPoisoned,
                                                      boolean witchDrinking, boolean onGround, int circleDir) {
        // No step is made while airborne or drinking.
        if (!onGround || witchDrinking) {
            return Vec3.f_82478_;
        }
        // Both debuffs are required, and the 5.8 to 9.5 window bounds the step on both sides.
        if (!targetSlowed || !targetPoisoned || dist < 5.8 || dist > 9.5) {
            return Vec3.f_82478_;
        }
        // A zero circleDir defaults to +1; otherwise only its sign matters.
        int dir = circleDir != 0 ? (circleDir > 0 ? 1 : -1) : 1;
        // A forward push of 0.20 plus a perpendicular 0.14; to-target (1, 0) with dir +1 gives
        // (0.20, 0, 0.14).
        double vx = toTargetUx * 0.20 - toTargetUz * dir * 0.14;
        double vz = toTargetUz * 0.20 + toTargetUx * dir * 0.14;
        return new Vec3(vx, 0.0, vz);
    }

    /**
     * Witch target-priority bias: prefers undebuffed targets within 12 blocks,
     * more so when they are heavily armored.
     */
    public static double witchTargetPriorityBonus(boolean targetPoisonedOrSlowed, boolean targetHighArmor,
                                                  double dist) {
        // Beyond 12 blocks there is no bias at all, debuffed or not.
        if (dist > 12.0) {
            return 0.0;
        }
        if (targetPoisonedOrSlowed) {
            return 0.0;
        }
        // Example: a target 8 blocks away with neither poison nor slowness gets 1.8 if heavily
        // armored, else 0.75.
        return targetHighArmor ? 1.8 : 0.75;
    }

    /**
     * Telegraph timing helper: true in the last 1–8 ticks before a throw.
     */
    public static boolean shouldWitchShowPotionTelegraph(long ticksUntilThrow, boolean isDrinkingPotion) {
        // The window is inclusive at both ends: 1 and 8 return true, while 0 and 9 return false.
        return !isDrinkingPotion && ticksUntilThrow >= 1L && ticksUntilThrow <= 8L;
    }

    /**
     * Whether a non-undead ally lies within the splash radius around the
     * target.
     */
    public static boolean isAllyInSplashHazardZone(double targetX, double targetZ, double allyX, double allyZ,
                                                   boolean allyIsUndead, double splashRadius) {
        // Undead allies are never reported, and a zero or negative radius turns the test off.
        if (allyIsUndead || splashRadius <= 0.0) {
            return false;
        }
        double dx = allyX - targetX;
        double dz = allyZ - targetZ;
        // Compares the squared horizontal distance with the squared radius, boundary included.
        // Example: radius 3.2 (10.24) and an ally offset (3, 1), which squares to 10, counts as
        // inside.
        return dx * dx + dz * dz <= splashRadius * splashRadius;
    }

    /**
     * Query the pack-grid and return whether any non-undead, active-hostile
     * ally lies inside the splash radius around the target.
     */
    public static boolean hasNonUndeadAllyInSplashZone(MobBrain b, LivingEntity target, double splashRadius) {
        // PACK_BUF is shared, so it is cleared before the query and again after the loop, leaving
        // no entries for the next user.
        PACK_BUF.clear();
        // The query radius is the splash radius plus 1.0; it only supplies candidates, and the
        // exact horizontal test below decides who is inside.
        b.ai.grid.query(target.m_20185_(), target.m_20186_(), target.m_20189_(), splashRadius + 1.0, PACK_BUF);
        boolean hazard = false;
        for (int i = 0, n = PACK_BUF.size(); i < n; i++) {
            MobBrain other = PACK_BUF.get(i);
            // Skips the asking brain, removed brains, mobs failing m_6084_ and brains that are not
            // actively hostile.
            if (other == b || other.removed || !other.mob.m_6084_() || !other.isActivelyHostile()) {
                continue;
            }
            // A mob counts as undead when its profile faction is UNDEAD or when m_21222_ is true.
            boolean undead = other.profile.faction == Faction.UNDEAD || other.mob.m_21222_();
            if (isAllyInSplashHazardZone(target.m_20185_(), target.m_20189_(),
                    other.mob.m_20185_(), other.mob.m_20189_(), undead, splashRadius)) {
                hazard = true;
                break;
            }
        }
        PACK_BUF.clear();
        return hazard;
    }

    // =======================================================================
    // Blaze volley soft-snap to target Y
    // =======================================================================

    /**
     * Return a small vertical impulse that biases the Blaze toward a hover
     * height above the target. The hover is lower while it can fire from
     * range, higher on cooldown or up close, and highest against ranged
     * targets.
     */
    public static double computeBlazeVerticalAdjustment(double blazeY, double targetY, double horizontalDist,
                                                        boolean targetHasRangedWeapon, boolean isOnFireCooldown) {
        // Hover choice: 2.2 above the target when off cooldown and at least 6 blocks away
        // horizontally; otherwise 3.8 against a ranged target and 3.5 against others.
        double desiredHeightAbove = (!isOnFireCooldown && !(horizontalDist < 6.0))
                ? 2.2
                : (targetHasRangedWeapon ? 3.8 : 3.5);
        double desiredY = targetY + desiredHeightAbove;
        double diff = desiredY - blazeY;
        // A 0.35 dead band stops jitter near the hover height.
        if (Math.abs(diff) < 0.35) {
            return 0.0;
        }
        // Soft-spring: 5.5% of the gap per tick, clamped to a gentle max.
        double vy = diff * 0.055;
        // The rise is capped at 0.16 per tick and the descent at 0.12. Example: Blaze at 70,
        // target at 64, dist 8, off cooldown: desired 66.2, diff -3.8, raw -0.209, clamped to
        // -0.12.
        return Math.max(-0.12, Math.min(0.16, vy));
    }

    /** Perpendicular strafe so Blazes orbit slightly instead of station-keep. */
    public static Vec3 computeBlazeLateralStrafe(double toTargetUx, double toTargetUz,
                                                 boolean targetAimingRanged, double targetFacingCos, int orbitDir) {
        // Strafes only when the target aims a ranged weapon and faces the Blaze with a cosine
        // above 0.7.
        if (!targetAimingRanged || targetFacingCos <= 0.7) {
            return Vec3.f_82478_;
        }
        int dir = orbitDir >= 0 ? 1 : -1;
        // A pure perpendicular of size 0.14 with no forward part; to-target (1, 0) with orbitDir
        // +1 gives (0, 0, 0.14).
        double vx = -toTargetUz * dir * 0.14;
        double vz = toTargetUx * dir * 0.14;
        return new Vec3(vx, 0.0, vz);
    }

    /**
     * Squad altitude echelon offsets by squad index to avoid co-planar
     * lockstep hover lanes.
     */
    public static double computeBlazeSquadAltitudeOffset(int squadIndex, int squadSize) {
        // A lone Blaze, or a squad size of zero or less, keeps the base height.
        if (squadSize <= 1) {
            return 0.0;
        }
        // Negative indices clamp to 0, then lanes repeat every three: index 0 gives -0.85, 1 gives
        // 0, 2 gives +0.85 and 3 returns to -0.85.
        int lane = Math.max(0, squadIndex) % 3;
        return (lane - 1) * 0.85;
    }

    // =======================================================================
    // Piglin Brute axe lunge + rebel crossbow choreography
    // =======================================================================

    /**
     * Whether a Piglin should stay focused on its target: hurt within the last
     * 60 ticks, target within 12 blocks, and at least a quarter of its health.
     */
    public static boolean shouldPiglinMaintainCombatFocus(long ticksSinceHurt, double distToTarget,
                                                          double hpRatio) {
        // A negative tick gap, with the stamp ahead of now, fails the first check; all four bounds
        // are inclusive, so 60 ticks, 12 blocks and 0.25 HP still pass.
        return ticksSinceHurt >= 0 &&
                ticksSinceHurt <= 60 &&
                distToTarget <= 12.0 &&
                hpRatio >= 0.25;
    }

    /**
     * Pick a Piglin's tactic. Crossbow piglins kite while uncharged and close,
     * and hold a 5–15 block firing bracket once charged. Brutes engage or
     * flank and only retreat when reduced to a sliver of HP.
     */
    public static Tactic selectPiglinTactic(boolean isBrute, boolean holdingCrossbow, boolean crossbowCharged,
                                            double dist, double hpRatio, int nearbyPackSize) {
        // Brutes ignore crossbow state and retreat only below 12% HP.
        if (isBrute) {
            if (hpRatio < 0.12) {
                return Tactic.RETREAT;
            }
            // Two or more pack mates and a gap over 3.5 blocks turn engage into flank.
            if (nearbyPackSize >= 2 && dist > 3.5) {
                return Tactic.FLANK;
            }
            return Tactic.ENGAGE;
        }
        if (holdingCrossbow) {
            // Uncharged and under 11 blocks means kite. Example: uncharged at 8 blocks gives KITE,
            // while uncharged at 12 falls through to ENGAGE.
            if (!crossbowCharged && dist < 11.0) {
                return Tactic.KITE;
            }
            // Charged inside the 5 to 15 block bracket gives HOLD; charged at 4 blocks gives KITE
            // and charged at 16 gives ENGAGE.
            if (crossbowCharged && dist >= 5.0 && dist <= 15.0) {
                return Tactic.HOLD;
            }
            return dist < 4.5 ? Tactic.KITE : Tactic.ENGAGE;
        }
        // A plain Piglin retreats only when alone and below 35% HP; with any pack mate it keeps
        // fighting at any HP.
        if (nearbyPackSize == 0 && hpRatio < 0.35) {
            return Tactic.RETREAT;
        }
        if (nearbyPackSize >= 2 && dist > 3.5) {
            return Tactic.FLANK;
        }
        return Tactic.ENGAGE;
    }

    /**
     * Returns true if a Piglin should hold a charged crossbow waiting for a
     * friendly Brute to break a target's shield: the target is blocking, a
     * Brute is engaging it, and the hold has lasted less than 14 ticks (so we
     * can't deadlock).
     */
    public static boolean shouldPiglinHoldForBruteShieldBreak(boolean targetBlocking,
                                                              boolean hasNearbyBruteEngaging,
                                                              int crossbowHoldTicks) {
        // All three conditions must hold; once crossbowHoldTicks reaches 14 this returns false and
        // the caller stops waiting.
        return targetBlocking && hasNearbyBruteEngaging && crossbowHoldTicks < 14;
    }

    /**
     * Brute axe-lunge impulse against a shield-blocking target within
     * 2.2–5.5 blocks: a forward push (0.35 along the to-target unit) with a
     * small hop (0.10).
     */
    public static Vec3 computeBruteAxeLungeImpulse(double toTargetUx, double toTargetUz, double dist,
                                                   boolean targetBlocking, boolean onGround) {
        // Each gate returns Vec3.f_82478_: airborne, no shield raised, or a gap outside 2.2 to 5.5
        // blocks.
        if (!onGround) {
            return Vec3.f_82478_;
        }
        if (!targetBlocking) {
            return Vec3.f_82478_;
        }
        if (dist < 2.2 || dist > 5.5) {
            return Vec3.f_82478_;
        }
        // Example: to-target (0.6, 0.8) gives (0.21, 0.10, 0.28).
        double forward = 0.35;
        return new Vec3(toTargetUx * forward, 0.10, toTargetUz * forward);
    }

    /**
     * When a Brute is jammed against a wall or ally, apply a soft side-step
     * surge with a small pop so it can get around the obstacle.
     */
    public static Vec3 computeBruteChokepointBreachStep(double toTargetUx, double toTargetUz, double dist,
                                                        boolean jammedOrBlockedByAlly, boolean onGround,
                                                        int sideDir) {
        // The caller decides what counts as jammed; this adds only the ground check and the 2 to
        // 6.5 block window.
        if (!onGround || !jammedOrBlockedByAlly) {
            return Vec3.f_82478_;
        }
        if (dist < 2.0 || dist > 6.5) {
            return Vec3.f_82478_;
        }
        int side = sideDir >= 0 ? 1 : -1;
        double lateral = 0.26;
        double forward = 0.22;
        // A forward 0.22 plus a perpendicular 0.26 toward the chosen side. Example: to-target (1,
        // 0) with side +1 gives (0.22, 0.08, 0.26).
        double vx = toTargetUx * forward - toTargetUz * side * lateral;
        double vz = toTargetUz * forward + toTargetUx * side * lateral;
        return new Vec3(vx, 0.08, vz);
    }

    /** True when another active brute is nearby and visibly engaged with the same target. */
    public static boolean hasNearbyBruteEngagingTarget(MobBrain b, LivingEntity target) {
        // A null brain or target answers false before PACK_BUF is touched.
        if (b == null || target == null) {
            return false;
        }
        PACK_BUF.clear();
        // Searches 7 blocks around the target, not around the asking Piglin.
        b.ai.grid.query(target.m_20185_(), target.m_20186_(), target.m_20189_(), 7.0, PACK_BUF);
        boolean found = false;
        for (int i = 0, n = PACK_BUF.size(); i < n; i++) {
            MobBrain other = PACK_BUF.get(i);
            // The pattern match keeps only PiglinBrute mobs and binds brute; brains of other mob
            // types are skipped.
            if (other == b || other.removed || !(other.mob instanceof PiglinBrute brute) || !brute.m_6084_()) {
                continue;
            }
            // A Brute is engaged when m_5448_ returns the target, or when its f_26372_ memory is
            // present and holds exactly that entity.
            boolean engagingTarget = brute.m_5448_() == target
                    || (brute.m_6274_().m_21874_(MemoryModuleType.f_26372_)
                    && brute.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null) == target);
            // 42.25 is 6.5 squared; m_20280_ is compared here as a squared distance, and
            // tickPiglin treats it the same way by taking its square root.
            if (engagingTarget && brute.m_20280_(target) <= 42.25) {
                found = true;
                break;
            }
        }
        PACK_BUF.clear();
        return found;
    }

    // =======================================================================
    // Hoglin Charge over AOE hazards
    // =======================================================================

    /**
     * Tusk-charge impulse: when on the ground, not retreating, and 3–7.5
     * blocks away, push toward the target with a slight sideways bias and a
     * small hop.
     */
    public static Vec3 computeHoglinTuskChargeImpulse(double toTargetUx, double toTargetUz, double hDist,
                                                      boolean onGround, boolean isRetreatingOrAfraid, int sideDir) {
        // Gates in order: airborne, retreating, then the 3 to 7.5 block band; any failure gives
        // Vec3.f_82478_.
        if (!onGround) {
            return Vec3.f_82478_;
        }
        if (isRetreatingOrAfraid) {
            return Vec3.f_82478_;
        }
        if (hDist < 3.0 || hDist > 7.5) {
            return Vec3.f_82478_;
        }
        int side = sideDir >= 0 ? 1 : -1;
        double forward = 0.34;
        double lateral = 0.12;
        // Forward 0.34 with a 0.12 sideways bias. Example: to-target (1, 0) with side +1 gives
        // (0.34, 0.08, 0.12).
        double vx = toTargetUx * forward - toTargetUz * side * lateral;
        double vy = 0.08;
        double vz = toTargetUz * forward + toTargetUx * side * lateral;
        return new Vec3(vx, vy, vz);
    }

    /**
     * A Hoglin skips its charge when it has an avoid target, cannot be hunted
     * check passes, or it is retreating.
     */
    public static boolean shouldHoglinAbortChargeForRepellent(boolean isHoglin, boolean hasAvoidTargetMemory,
                                                              boolean isRetreating) {
        // A non-Hoglin such as a Zoglin never aborts here, whatever the other flags say.
        return isHoglin && (hasAvoidTargetMemory || isRetreating);
    }

    // =======================================================================
    // Tactic-aware mob-specific tick
    // =======================================================================

    /**
     * Whether a Witch should switch to ENGAGE to throw: it must not be
     * drinking and must see the target; holding or kiting at range always
     * qualifies, repositioning only after 10 ticks with no non-undead ally in
     * the splash zone.
     */
    public static boolean shouldWitchTransitionToThrowEngage(boolean isDrinkingPotion,
                                                             boolean hasLineOfSight,
                                                             boolean isHold,
                                                             boolean isReposition,
                                                             boolean splashZoneHasNonUndeadAlly,
                                                             long ticksInTactic,
                                                             boolean isKiteAtRange) {
        // Drinking or no line of sight overrides every other condition.
        if (isDrinkingPotion || !hasLineOfSight) {
            return false;
        }
        // Hold and far kite skip both the ally splash check and the tick count.
        if (isHold || isKiteAtRange) {
            return true;
        }
        // Repositioning must last at least 10 ticks. Example: at 9 ticks this returns false; at 10
        // ticks it returns true with a clear splash zone and false with an ally in the zone.
        return isReposition && !splashZoneHasNonUndeadAlly && ticksInTactic >= 10L;
    }

    /**
     * Drop any upward component of the Blaze's vertical impulse when the
     * block above it is solid.
     */
    public static double clampBlazeVerticalAdjustmentUnderCeiling(double vyAdj, boolean ceilingBlocked) {
        // Only the upward part is dropped: 0.1 becomes 0, while -0.1 stays -0.1.
        return ceilingBlocked ? Math.min(0.0, vyAdj) : vyAdj;
    }

    /** While a Blaze is on fire cooldown, back off and sidestep. */
    public static Vec3 computeBlazeCooldownCoverStep(double toTargetUx, double toTargetUz,
                                                     boolean onFireCooldown, boolean targetAimingRanged,
                                                     int sideDir) {
        // Needs both the cooldown and a target aiming a ranged weapon.
        if (!onFireCooldown || !targetAimingRanged) {
            return Vec3.f_82478_;
        }
        int side = sideDir >= 0 ? 1 : -1;
        // Backs off 0.12 while sliding 0.18 sideways. Example: to-target (1, 0) with side +1 gives
        // (-0.12, 0, 0.18).
        double backoff = -0.12;
        double lateral = 0.18;
        double lx = -toTargetUz * side;
        double lz = toTargetUx * side;
        return new Vec3(toTargetUx * backoff + lx * lateral,
                0.0,
                toTargetUz * backoff + lz * lateral);
    }

    /**
     * Hoglin "cliff fling": charge when a hazard lies behind the target along
     * the chase vector, blending the charge direction toward the hazard.
     */
    public static Vec3 computeHoglinCliffFlingChargeImpulse(double toTargetUx, double toTargetUz,
                                                            double hazardDirX, double hazardDirZ,
                                                            double hDist, boolean onGround) {
        // The 2.5 to 6.8 block window starts closer than the plain tusk charge's 3 to 7.5.
        if (!onGround || hDist < 2.5 || hDist > 6.8) {
            return Vec3.f_82478_;
        }
        // The hazard direction need not be a unit vector; it is normalised here, and one shorter
        // than 1e-3 aborts.
        double hLen = Math.sqrt(hazardDirX * hazardDirX + hazardDirZ * hazardDirZ);
        if (hLen < 1e-3) {
            return Vec3.f_82478_;
        }
        double hux = hazardDirX / hLen;
        double huz = hazardDirZ / hLen;
        double dot = toTargetUx * hux + toTargetUz * huz;
        // The hazard must lie roughly along the chase: the cosine between the two directions must
        // be at least 0.45.
        if (dot < 0.45) {
            return Vec3.f_82478_;
        }
        // Blends 75% chase with 25% hazard, then renormalises so the horizontal push is always
        // 0.38 long. Example: chase (1, 0) and hazard (0.6, 0.8) blend to (0.9, 0.2), length about
        // 0.922, giving about (0.371, 0.10, 0.082).
        double bx = toTargetUx * 0.75 + hux * 0.25;
        double bz = toTargetUz * 0.75 + huz * 0.25;
        double bLen = Math.sqrt(bx * bx + bz * bz);
        if (bLen < 1e-3) {
            return Vec3.f_82478_;
        }
        return new Vec3((bx / bLen) * 0.38, 0.10, (bz / bLen) * 0.38);
    }

    /** In combat, a Piglin gives up loose gold when a free ally is clearly closer to it. */
    public static boolean shouldPiglinYieldGoldItemToCloserAlly(double myDistSqrToGold,
                                                                double closestFreeAllyDistSqrToGold,
                                                                boolean hasCombatTarget) {
        // Both inputs are squared distances and the 1.5 margin is in those units. Example: mine
        // 9.0 and ally 7.0 give 8.5 < 9.0, so the Piglin yields; an ally at 7.6 gives 9.1, so it
        // keeps the item. Outside combat it never yields.
        return hasCombatTarget && closestFreeAllyDistSqrToGold + 1.5 < myDistSqrToGold;
    }

    /**
     * While drinking, step toward a spot behind the chosen ally (as seen from
     * the target), or back away and sidestep when there is no ally.
     */
    public static Vec3 computeWitchDrinkingCoverStep(boolean isDrinkingPotion, double witchX, double witchZ,
                                                     double targetX, double targetZ,
                                                     boolean hasNearbyAlly, double allyX, double allyZ,
                                                     int circleDir) {
        // Acts only while drinking.
        if (!isDrinkingPotion) {
            return Vec3.f_82478_;
        }
        if (hasNearbyAlly) {
            // The cover spot is 2 blocks past the ally on the line from the target through the
            // ally, so the ally stands between them. Example: target (0, 0) and ally (10, 0) give
            // cover (12, 0).
            double adx = allyX - targetX;
            double adz = allyZ - targetZ;
            double aDist = Math.sqrt(adx * adx + adz * adz);
            // If the ally stands on the target, the +X direction replaces the unit vector, which
            // would otherwise be undefined.
            double aux = aDist > 1e-3 ? adx / aDist : 1.0;
            double auz = aDist > 1e-3 ? adz / aDist : 0.0;
            double coverX = allyX + aux * 2.0;
            double coverZ = allyZ + auz * 2.0;
            double sdx = coverX - witchX;
            double sdz = coverZ - witchZ;
            double sDist = Math.sqrt(sdx * sdx + sdz * sdz);
            // Within 0.35 of the cover spot the Witch stays put.
            if (sDist < 0.35) {
                return Vec3.f_82478_;
            }
            // The step is a quarter of the gap, capped at 0.26. Example: from (8, 0) to (12, 0) it
            // is min(0.26, 1.0) = 0.26, giving (0.26, 0, 0).
            double step = Math.min(0.26, sDist * 0.25);
            return new Vec3((sdx / sDist) * step, 0.0, (sdz / sDist) * step);
        }
        // With no ally, the Witch retreats 0.22 from the target and slides 0.18 toward the
        // circleDir side.
        double tdx = targetX - witchX;
        double tdz = targetZ - witchZ;
        double tDist = Math.sqrt(tdx * tdx + tdz * tdz);
        if (tDist < 1e-3) {
            return Vec3.f_82478_;
        }
        double ux = tdx / tDist;
        double uz = tdz / tDist;
        int side = circleDir >= 0 ? 1 : -1;
        double lx = -uz * side;
        double lz = ux * side;
        // Example: a target due +X with side +1 gives (-0.22, 0, 0.18).
        return new Vec3(-ux * 0.22 + lx * 0.18, 0.0, -uz * 0.22 + lz * 0.18);
    }

    /**
     * Per-tick combat micro-tick that dispatches to the mob-type-specific
     * behaviour. Reuses {@link #PACK_BUF} for any neighbor walks.
     */
    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        Mob mob = b.mob;
        // Returns before any branch when m_6084_ is false on the mob.
        if (!mob.m_6084_()) {
            return;
        }
        // The branch comes only from the runtime class of the brain's mob, and los is passed on
        // only to the Brute and Hoglin/Zoglin ticks; other mob types fall through with no effect.
        if (mob instanceof EnderMan ender) {
            tickEnderman(b, ender, target, now);
        } else if (mob instanceof Witch witch) {
            tickWitch(b, witch, target, now);
        } else if (mob instanceof Blaze blaze) {
            tickBlaze(b, blaze, target, now);
        } else if (mob instanceof PiglinBrute brute) {
            tickPiglinBrute(b, brute, target, los, now);
        } else if (mob instanceof Piglin piglin) {
            tickPiglin(b, piglin, target, now);
        } else if (mob instanceof Hoglin || mob instanceof Zoglin) {
            tickHoglinOrZoglin(b, mob, target, los, now);
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Enderman
    // ---------------------------------------------------------------------

    private static boolean isEndermanStepDryAndSafe(Level level, EnderMan ender, double dirX, double dirZ) {
        // Probes the column 1.3 blocks along the step direction, starting at the Enderman's foot
        // row.
        int sx = Mth.m_14107_(ender.m_20185_() + dirX * 1.3);
        int sy = Mth.m_14107_(ender.m_20186_());
        int sz = Mth.m_14107_(ender.m_20189_() + dirZ * 1.3);
        CEILING_CURSOR.m_122178_(sx, sy, sz);
        // Rejects fluid of tag f_13131_ in the probe block or the one below it. The block above
        // must then fail m_46758_, and only after that is Movement.safeStep consulted.
        if (level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13131_)) {
            return false;
        }
        CEILING_CURSOR.m_122178_(sx, sy - 1, sz);
        if (level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13131_)) {
            return false;
        }
        CEILING_CURSOR.m_122178_(sx, sy + 1, sz);
        if (level.m_46758_(CEILING_CURSOR)) {
            return false;
        }
        return Movement.safeStep(ender, dirX, dirZ);
    }

    /**
     * Per-tick Enderman logic: measures distance, headroom and gaze, picks a mode, then tries at
     * most one of backstep, shadow step or backstab, each with its own cooldown.
     */
    private static void tickEnderman(MobBrain b, EnderMan ender, LivingEntity target, long now) {
        double dx = target.m_20185_() - ender.m_20185_();
        double dz = target.m_20189_() - ender.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        // Max health is floored at 1 so the ratio never divides by zero.
        double hpRatio = ender.m_21223_() / Math.max(1.0F, ender.m_21233_());
        boolean inWaterOrBoat = target.m_20072_() || target.m_20202_() instanceof Boat;
        double clearance = measureTargetCeilingClearanceCached(b, target, ender, now);
        double facingCos = AIUtil.facing(target, ender);
        // Looking uses 0.8 here, while computeEndermanShadowStep needs a cosine above 0.82. A
        // cosine in (0.8, 0.82] therefore takes the flank branch, gets Vec3.f_82478_ and does
        // nothing this tick.
        boolean looking = facingCos > 0.8;
        int mode = evaluateEndermanEngagement(dist, clearance, inWaterOrBoat, looking, hpRatio);

        if (mode == ENDERMAN_ROOF_STANDOFF || mode == ENDERMAN_WATER_BOAT_STANDOFF) {
            // The standoff lasts 40 ticks past the latest tick spent in this mode, and
            // ZombieSpecialist.broadcastPillarTarget shares it with the pack.
            b.pillarStandoffUntil = now + 40L;
            ZombieSpecialist.broadcastPillarTarget(b, target, now);
            // A backstep needs a gap under 4.8 blocks, the ground check m_20096_, a non-zero
            // distance and 16 ticks since the last backstep.
            if (dist < 4.8 && ender.m_20096_() && dist > 1e-3 && now - b.lastBackstepTick >= 16L) {
                double awayX = -dx / dist;
                double awayZ = -dz / dist;
                if (isEndermanStepDryAndSafe(b.ai.level, ender, awayX, awayZ) && b.tryClaimImpulse(now)) {
                    // Jumps back 0.38 away from the target with a 0.14 lift.
                    Movement.impulse(ender, awayX * 0.38, 0.14, awayZ * 0.38);
                    b.lastBackstepTick = now;
                }
            }
            // A standoff ends the tick even when no backstep fires.
            return;
        }

        // && binds before ||, so this reads BLINK_FLANK or (NORMAL and looking); a watching target
        // under ENDERMAN_NORMAL also draws a shadow step.
        if ((mode == ENDERMAN_BLINK_FLANK || mode == ENDERMAN_NORMAL && looking)
                && ender.m_20096_() && dist > 1e-3 && now - b.lastLungeTick >= 20L) {
            Vec3 step = computeEndermanShadowStep(dx / dist, dz / dist, dist, facingCos, b.circleDir);
            // The dry-and-step probe uses the unit direction of the step, not its full length.
            double stepLen = Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_);
            if (stepLen > 1e-3) {
                double sx = step.f_82479_ / stepLen;
                double sz = step.f_82481_ / stepLen;
                if (isEndermanStepDryAndSafe(b.ai.level, ender, sx, sz) && b.tryClaimImpulse(now)) {
                    Movement.impulse(ender, step.f_82479_, 0.1, step.f_82481_);
                    b.lastLungeTick = now;
                    // Flipping circleDir sends the next shadow step to the opposite side.
                    b.circleDir = -b.circleDir;
                }
            }
            // Returns even when no step was taken, so the backstab check never runs in the same
            // tick.
            return;
        }

        // The backstab needs the target facing away, and the window matches the helper's own, so
        // the helper's gates pass whenever this one does.
        if (mode == ENDERMAN_NORMAL && facingCos < -0.15 && ender.m_20096_() && dist >= 2.2 && dist <= 4.8
                && now - b.lastLungeTick >= 18L) {
            double ux = dx / dist;
            double uz = dz / dist;
            Vec3 lunge = computeEndermanBlindspotBackstab(ux, uz, dist, facingCos, true);
            // m_82556_ above 1e-4 filters out an empty result; the dry check uses the to-target
            // unit, the same direction as the lunge.
            if (lunge.m_82556_() > 1e-4 && isEndermanStepDryAndSafe(b.ai.level, ender, ux, uz) && b.tryClaimImpulse(now)) {
                Movement.impulse(ender, lunge.f_82479_, lunge.f_82480_, lunge.f_82481_);
                b.lastLungeTick = now;
            }
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Witch
    // ---------------------------------------------------------------------

    private static void tickWitch(MobBrain b, Witch witch, LivingEntity target, long now) {
        // dx and dz point from the target to the Witch, which is the away direction.
        double dx = witch.m_20185_() - target.m_20185_();
        double dz = witch.m_20189_() - target.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        boolean drinking = witch.m_6117_();
        boolean slowed = target.m_21023_(MobEffects.f_19597_);
        boolean poisoned = target.m_21023_(MobEffects.f_19614_);
        // Allies are the squad size minus the Witch itself, or zero when there is no squad.
        int allies = b.squad != null ? Math.max(0, b.squad.size() - 1) : 0;
        double optRing = computeWitchOptimalThrowRing(slowed, poisoned, allies);

        // While drinking only the cover step runs; there is no backstep and no pressure.
        if (drinking) {
            // Pick the nearest hostile ally on the witch's side of the target to hide behind.
            PACK_BUF.clear();
            b.ai.grid.query(witch.m_20185_(), witch.m_20186_(), witch.m_20189_(), 10.0, PACK_BUF);
            Mob bestAlly = null;
            double bestD2 = Double.MAX_VALUE;
            double wdx = witch.m_20185_() - target.m_20185_();
            double wdz = witch.m_20189_() - target.m_20189_();
            for (int i = 0, n = PACK_BUF.size(); i < n; i++) {
                MobBrain other = PACK_BUF.get(i);
                // Other Witches and EXPLOSIVE brains are excluded, as are removed, dead and
                // non-hostile ones.
                if (other == b || other.removed || !other.mob.m_6084_()
                        || other.mob instanceof Witch || !other.isActivelyHostile()
                        || other.style == CombatStyle.EXPLOSIVE) {
                    continue;
                }
                // Dot product of (other - target) onto witch-target vector.
                double sideDot = (other.mob.m_20185_() - target.m_20185_()) * wdx
                        + (other.mob.m_20189_() - target.m_20189_()) * wdz;
                // A positive dot keeps only allies on the Witch's half-plane of the target; allies
                // beyond the target are ignored.
                if (sideDot <= 0) {
                    continue;
                }
                // The nearest ally is chosen by squared distance from the Witch, not from the
                // target.
                double d2 = witch.m_20280_(other.mob);
                if (d2 < bestD2) {
                    bestD2 = d2;
                    bestAlly = other.mob;
                }
            }
            PACK_BUF.clear();
            Vec3 coverStep = computeWitchDrinkingCoverStep(true, witch.m_20185_(), witch.m_20189_(),
                    target.m_20185_(), target.m_20189_(), bestAlly != null,
                    bestAlly != null ? bestAlly.m_20185_() : 0.0, bestAlly != null ? bestAlly.m_20189_() : 0.0,
                    b.circleDir);
            double cLen = Math.sqrt(coverStep.f_82479_ * coverStep.f_82479_ + coverStep.f_82481_ * coverStep.f_82481_);
            // Moves only when there is an ally to hide behind or the target is under 6 blocks
            // away, with the Witch on the ground and 18 ticks past its last backstep, and only if
            // Movement.safeStep and b.tryClaimImpulse both agree.
            if (cLen > 1e-3 && witch.m_20096_() && (bestAlly != null || dist < 6.0) && now - b.lastBackstepTick >= 18L
                    && Movement.safeStep(witch, coverStep.f_82479_ / cLen, coverStep.f_82481_ / cLen) && b.tryClaimImpulse(now)) {
                Movement.impulse(witch, coverStep.f_82479_, 0.08, coverStep.f_82481_);
                b.lastBackstepTick = now;
            }
            return;
        }
        // Backsteps below the ring minus 1.4. Example: a target that is only slowed gives ring
        // 7.8, so the Witch retreats when closer than 6.4.
        if (dist < optRing - 1.4 && witch.m_20096_() && dist > 1e-3 && now - b.lastBackstepTick >= 22L) {
            double ux = dx / dist;
            double uz = dz / dist;
            // circleDir is used at its raw value here, not as a sign, with a 0.5 weight. Example:
            // away (1, 0) with circleDir 1 sums to (1, 0.5), which is normalised and scaled to
            // about (0.25, 0.10, 0.125).
            double lx = -uz * b.circleDir * 0.5;
            double lz = ux * b.circleDir * 0.5;
            double sx = ux + lx;
            double sz = uz + lz;
            double len = Math.sqrt(sx * sx + sz * sz);
            if (len > 1e-3 && Movement.safeStep(witch, sx / len, sz / len) && b.tryClaimImpulse(now)) {
                Movement.impulse(witch, sx / len * 0.28, 0.10, sz / len * 0.28);
                b.lastBackstepTick = now;
            }
        } else if (!drinking && witch.m_20096_() && dist >= 5.8 && dist <= 9.5 && now - b.lastLungeTick >= 24L && dist > 1e-3) {
            // The away vector is negated to give the to-target direction the helper expects.
            Vec3 press = computeWitchDebuffPressureStep(-dx / dist, -dz / dist, dist, slowed, poisoned,
                    false,
                    true, b.circleDir);
            double pLen = Math.sqrt(press.f_82479_ * press.f_82479_ + press.f_82481_ * press.f_82481_);
            if (pLen > 1e-3 && Movement.safeStep(witch, press.f_82479_ / pLen, press.f_82481_ / pLen)
                    && b.tryClaimImpulse(now)) {
                Movement.impulse(witch, press.f_82479_, 0.08, press.f_82481_);
                b.lastLungeTick = now;
                // Switches the circling side after each pressure step.
                b.circleDir = -b.circleDir;
            }
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Blaze
    // ---------------------------------------------------------------------

    private static void tickBlaze(MobBrain b, Blaze blaze, LivingEntity target, long now) {
        // No correction at all while now is before b.hazardUntil.
        if (now < b.hazardUntil) {
            return;
        }
        double dx = target.m_20185_() - blaze.m_20185_();
        double dz = target.m_20189_() - blaze.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Only Player targets count as ranged, through MobBrain.aimingRanged.
        boolean targetRanged = target instanceof Player pp && MobBrain.aimingRanged(pp);
        // fireCooldown is the negation of m_6060_ on the Blaze.
        boolean fireCooldown = !blaze.m_6060_();
        // Squad altitude echelon offset so Blazes occupy distinct lanes.
        int sqSize = b.squad != null ? b.squad.size() : 1;
        // The squad offset shifts the reference height, so each lane gets its own hover band.
        // Example: squad of 3, index 2, hover 2.2 aims 3.05 above the target.
        double echelonTargetY = target.m_20186_() + computeBlazeSquadAltitudeOffset(b.squadIndex, sqSize);
        double vyAdj = computeBlazeVerticalAdjustment(blaze.m_20186_(), echelonTargetY,
                hDist, targetRanged, fireCooldown);
        Level level = blaze.m_9236_();
        // Upward adjustments check the block above the Blaze's top; downward ones check 0.8 below
        // its position.
        if (vyAdj > 0.0) {
            // The probe Y is the Blaze's position plus m_20206_ plus 0.5, floored.
            CEILING_CURSOR.m_122178_(blaze.m_146903_(),
                    Mth.m_14107_(blaze.m_20186_() + blaze.m_20206_() + 0.5),
                    blaze.m_146907_());
            boolean ceilingBlocked = !level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_();
            vyAdj = clampBlazeVerticalAdjustmentUnderCeiling(vyAdj, ceilingBlocked);
        } else if (vyAdj < 0.0) {
            CEILING_CURSOR.m_122178_(blaze.m_146903_(),
                    Mth.m_14107_(blaze.m_20186_() - 0.8),
                    blaze.m_146907_());
            // Descent stops over fluid of either tag or over a block that is not open.
            if (level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13131_)
                    || level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13132_)
                    || !level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_()) {
                vyAdj = 0.0;
            }
        }

        // Lateral strafe when the target is actively aiming projectiles.
        Vec3 strafe = Vec3.f_82478_;
        if (hDist > 1e-3 && targetRanged) {
            double facingCos = AIUtil.facing(target, blaze);
            // On cooldown within 14 blocks the Blaze backs off sideways; otherwise it orbits. On
            // cooldown beyond 14 blocks the facing cosine is replaced by 1.0, so the orbit always
            // passes the 0.7 gate.
            strafe = fireCooldown && hDist <= 14.0
                    ? computeBlazeCooldownCoverStep(dx / hDist, dz / hDist, true, true, b.circleDir)
                    : computeBlazeLateralStrafe(dx / hDist, dz / hDist, true, fireCooldown ? 1.0 : facingCos, b.circleDir);
            if (strafe.m_82556_() > 1e-5) {
                double sLen = Math.sqrt(strafe.f_82479_ * strafe.f_82479_ + strafe.f_82481_ * strafe.f_82481_);
                double dirX = strafe.f_82479_ / sLen;
                double dirZ = strafe.f_82481_ / sLen;
                // Probes 1.2 blocks along the strafe direction at the Blaze's own row.
                CEILING_CURSOR.m_122178_(Mth.m_14107_(blaze.m_20185_() + dirX * 1.2),
                        Mth.m_14107_(blaze.m_20186_()),
                        Mth.m_14107_(blaze.m_20189_() + dirZ * 1.2));
                // When the block ahead is not open or holds fluid, the strafe is dropped and the
                // direction reversed for the next tick.
                if (!level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_()
                        || level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13131_)) {
                    strafe = Vec3.f_82478_;
                    b.circleDir = -b.circleDir;
                } else if (now - b.lastBackstepTick >= 32L) {
                    b.lastBackstepTick = now;
                    b.circleDir = -b.circleDir;
                }
            }
        }

        // The strafe is added to the current motion rather than replacing it.
        if (Math.abs(vyAdj) > 0.001 || strafe.m_82556_() > 1e-5) {
            Vec3 dm = blaze.m_20184_();
            // Vertical motion is clamped to -0.25..0.32 and each horizontal axis to ±0.32.
            // Example: current vertical -0.1 plus an adjustment of 0.16 gives 0.06.
            double clampedY = Math.max(-0.25, Math.min(0.32, dm.f_82480_ + vyAdj));
            double vx = Mth.m_14008_(dm.f_82479_ + strafe.f_82479_, -0.32, 0.32);
            double vz = Mth.m_14008_(dm.f_82481_ + strafe.f_82481_, -0.32, 0.32);
            blaze.m_20334_(vx, clampedY, vz);
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Piglin Brute
    // ---------------------------------------------------------------------

    private static void tickPiglinBrute(MobBrain b, PiglinBrute brute, LivingEntity target, boolean los, long now) {
        // When m_34666_ is true, the tick ends before any movement.
        if (brute.m_34666_()) {
            return;
        }
        double dx = target.m_20185_() - brute.m_20185_();
        double dy = target.m_20186_() - brute.m_20186_();
        double dz = target.m_20189_() - brute.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // A target directly overhead or on the same spot has no horizontal direction, so nothing
        // is done.
        if (hDist < 1e-3) {
            return;
        }
        double ux = dx / hDist;
        double uz = dz / hDist;

        // Stand off from targets that are out of reach overhead.
        int cheese = ZombieSpecialist.evaluateVerticalCheese(dx, dy, dz,
                brute.m_21573_().m_26571_(), now < b.pillarStandoffUntil);
        // CHEESE_HIGH_PILLAR from ZombieSpecialist.evaluateVerticalCheese, or a target at least
        // 2.2 above and within 3.2 blocks, starts a 45-tick standoff.
        if ((cheese == ZombieSpecialist.CHEESE_HIGH_PILLAR) || (dy >= 2.2 && hDist < 3.2)) {
            b.pillarStandoffUntil = now + 45L;
            ZombieSpecialist.broadcastPillarTarget(b, target, now);
            // Inside 3.2 blocks the Brute steps back 0.26, if Movement.safeStep accepts the
            // direction and an impulse is claimed.
            if (hDist < 3.2 && brute.m_20096_() && Movement.safeStep(brute, -ux, -uz) && b.tryClaimImpulse(now)) {
                Movement.impulse(brute, -ux * 0.26, 0.0, -uz * 0.26);
                b.lastBackstepTick = now;
            }
            return;
        }

        // Both breach and lunge need the ground check and 20 ticks since the last lunge.
        if (!brute.m_20096_() || now - b.lastLungeTick < 20L) {
            return;
        }
        // f_19862_ serves as the jammed signal, so the helper is called with jammed set to true.
        if (brute.f_19862_ && hDist >= 2.0 && hDist <= 6.5) {
            Vec3 breach = computeBruteChokepointBreachStep(ux, uz, hDist, true, true, b.circleDir);
            double bLen = Math.sqrt(breach.f_82479_ * breach.f_82479_ + breach.f_82481_ * breach.f_82481_);
            if (bLen > 1e-3 && Movement.safeStep(brute, breach.f_82479_ / bLen, breach.f_82481_ / bLen)
                    && b.tryClaimImpulse(now)) {
                Movement.impulse(brute, breach.f_82479_, breach.f_82480_, breach.f_82481_);
                b.lastLungeTick = now;
                b.circleDir = -b.circleDir;
                // A successful breach ends the tick; a refused one falls through to the lunge
                // check.
                return;
            }
        }
        // The lunge also needs line of sight and a longer 24-tick gap.
        if (!los || now - b.lastLungeTick < 24L) {
            return;
        }
        // Shield handling depends on the Cfg.shieldAware switch; the target must also have
        // m_21254_ true and face the Brute with a cosine above 0.25.
        boolean blocking = Cfg.shieldAware && target.m_21254_() && AIUtil.facing(target, brute) > 0.25;
        Vec3 imp = computeBruteAxeLungeImpulse(ux, uz, hDist, blocking, true);
        // The step check points straight at the target, which is the lunge's own direction.
        if (imp.m_82556_() > 1e-4 && Movement.safeStep(brute, ux, uz) && b.tryClaimImpulse(now)) {
            Movement.impulse(brute, imp.f_82479_, imp.f_82480_, imp.f_82481_);
            b.lastLungeTick = now;
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Piglin / Piglin Rebel
    // ---------------------------------------------------------------------

    private static void tickPiglin(MobBrain b, Piglin piglin, LivingEntity target, long now) {
        // Any of these skips all Piglin logic: m_34666_, m_6162_, either brain memory present, or
        // an offhand item matching Items.f_42417_.
        if (piglin.m_34666_() || piglin.m_6162_()
                || piglin.m_6274_().m_21874_(MemoryModuleType.f_26383_)
                || piglin.m_6274_().m_21874_(MemoryModuleType.f_26336_)
                || piglin.m_21206_().m_150930_(Items.f_42417_)) {
            return;
        }

        // The f_26332_ memory holds an ItemEntity or nothing.
        ItemEntity wantedGold = piglin.m_6274_().m_21952_(MemoryModuleType.f_26332_).orElse(null);
        // Gold yielding: looks for the nearest free Piglin that also wants or can sense the same
        // item.
        if (wantedGold != null && wantedGold.m_6084_()) {
            double myDistSqr = piglin.m_20280_(wantedGold);
            double closestAllyDistSqr = Double.MAX_VALUE;
            PACK_BUF.clear();
            b.ai.grid.query(piglin.m_20185_(), piglin.m_20186_(), piglin.m_20189_(), 12.0, PACK_BUF);
            for (int i = 0, n = PACK_BUF.size(); i < n; i++) {
                MobBrain other = PACK_BUF.get(i);
                // Only live Piglin brains within 12 blocks of this Piglin count;
                // MobBrain.isMobBusyWithBrainState removes the busy ones.
                if (other == b || other.removed || !(other.mob instanceof Piglin ally) || !ally.m_6084_()
                        || MobBrain.isMobBusyWithBrainState(ally)) {
                    continue;
                }
                // An ally qualifies when its f_26332_ memory holds the same item, or when
                // m_148306_ on its m_21574_ passes for the item.
                boolean canClaim = ally.m_6274_().m_21952_(MemoryModuleType.f_26332_).orElse(null) == wantedGold
                        || ally.m_21574_().m_148306_(wantedGold);
                if (!canClaim) {
                    continue;
                }
                double d2 = ally.m_20280_(wantedGold);
                if (d2 < closestAllyDistSqr) {
                    closestAllyDistSqr = d2;
                }
            }
            PACK_BUF.clear();
            // With no qualifying ally the distance stays at Double.MAX_VALUE, and adding 1.5
            // leaves it there, so the test fails and the memory is kept.
            if (shouldPiglinYieldGoldItemToCloserAlly(myDistSqr, closestAllyDistSqr, true)) {
                // Forget the wanted item so the closer ally picks it up.
                piglin.m_6274_().m_21936_(MemoryModuleType.f_26332_);
            }
        }

        double dist = Math.sqrt(piglin.m_20280_(target));
        double hpRatio = piglin.m_21223_() / Math.max(1.0F, piglin.m_21233_());
        // A lastHurtTick of 0 skips the check. A hit within 60 ticks, a target within 12 blocks
        // and at least 25% HP extend forceEngageUntil to now + 30, and Math.max never shortens a
        // longer window.
        if (b.lastHurtTick > 0L && shouldPiglinMaintainCombatFocus(now - b.lastHurtTick, dist, hpRatio)) {
            b.forceEngageUntil = Math.max(b.forceEngageUntil, now + 30L);
        }
        // A charged crossbow ends the tick here, whether the target holds a shield or not.
        if (IllagerSpecialist.isCrossbowCharged(piglin)) {
            if (Cfg.shieldAware
                    && target.m_21254_()
                    && AIUtil.facing(target, piglin) > 0.35) {
                // Hold time counts from tacticSince, floored at zero.
                int holdTicks = (int) Math.max(0L, now - b.tacticSince);
                if (shouldPiglinHoldForBruteShieldBreak(true, hasNearbyBruteEngagingTarget(b, target), holdTicks)) {
                    // While waiting, the Piglin strafes sideways at 0.55 times circleDir and keeps
                    // looking at the target.
                    piglin.m_21566_().m_24988_(0.0f, 0.55f * b.circleDir);
                    piglin.m_21563_().m_24960_(target, 30.0f, 30.0f);
                }
            }
            return;
        }
        // Mid-draw: once m_21252_ reaches CrossbowItem.m_40939_ for the item, m_21253_ and
        // m_6136_(false) end the use, and m_40884_(…, true) marks the stack when m_40932_ reports
        // false.
        if (piglin.m_6117_()) {
            ItemStack useItem = piglin.m_21211_();
            if (useItem.m_41720_() instanceof CrossbowItem
                    && piglin.m_21252_() >= CrossbowItem.m_40939_(useItem)) {
                piglin.m_21253_();
                piglin.m_6136_(false);
                if (!CrossbowItem.m_40932_(useItem)) {
                    CrossbowItem.m_40884_(useItem, true);
                }
            }
            return;
        }
        // A draw starts only within 11 blocks, the same range as the KITE case in
        // selectPiglinTactic.
        if (dist < 11.0) {
            // A main-hand crossbow wins. An offhand crossbow is used only when EquipmentScavenger
            // does not count the main-hand item as a melee weapon; otherwise hand is null and no
            // draw starts.
            var hand = piglin.m_21205_().m_41720_() instanceof CrossbowItem
                    ? net.minecraft.world.InteractionHand.MAIN_HAND
                    : piglin.m_21206_().m_41720_() instanceof CrossbowItem && !EquipmentScavenger.isMeleeWeapon(piglin.m_21205_())
                    ? net.minecraft.world.InteractionHand.OFF_HAND
                    : null;
            // Starting a draw calls m_6672_ on the chosen hand and sets m_6136_ to true.
            if (hand != null && !piglin.m_6117_()) {
                piglin.m_6672_(hand);
                piglin.m_6136_(true);
            }
        }
    }

    // ---------------------------------------------------------------------
    // Internal — Hoglin / Zoglin
    // ---------------------------------------------------------------------

    private static void tickHoglinOrZoglin(MobBrain b, Mob mob, LivingEntity target, boolean los, long now) {
        // Hoglins with m_34554_ true are skipped; Zoglins never are.
        if (mob instanceof Hoglin h && h.m_34554_()) {
            return;
        }
        boolean isHoglin = mob instanceof Hoglin;
        // hasAvoid is true when the f_26383_ memory is present or m_34552_ is false, and it is
        // always false for Zoglins.
        boolean hasAvoid = isHoglin && mob instanceof Hoglin hoglin
                && (hoglin.m_6274_().m_21874_(MemoryModuleType.f_26383_) || !hoglin.m_34552_());
        // Retreat is read from the brain's current tactic.
        boolean retreating = b.tactic == Tactic.RETREAT;
        if (shouldHoglinAbortChargeForRepellent(isHoglin, hasAvoid, retreating)) {
            return;
        }
        double dx = target.m_20185_() - mob.m_20185_();
        double dy = target.m_20186_() - mob.m_20186_();
        double dz = target.m_20189_() - mob.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // A zero horizontal gap gives no direction to charge in.
        if (hDist < 1e-3) {
            return;
        }
        double ux = dx / hDist;
        double uz = dz / hDist;

        // Stand off from targets that are out of reach overhead.
        int cheese = ZombieSpecialist.evaluateVerticalCheese(dx, dy, dz,
                mob.m_21573_().m_26571_(), now < b.pillarStandoffUntil);
        // The same overhead standoff as the Brute: 45 ticks, a broadcast, and a 0.26 backstep
        // inside 3.2 blocks.
        if ((cheese == ZombieSpecialist.CHEESE_HIGH_PILLAR) || (dy >= 2.2 && hDist < 3.2)) {
            b.pillarStandoffUntil = now + 45L;
            ZombieSpecialist.broadcastPillarTarget(b, target, now);
            if (hDist < 3.2 && mob.m_20096_() && Movement.safeStep(mob, -ux, -uz) && b.tryClaimImpulse(now)) {
                Movement.impulse(mob, -ux * 0.26, 0.0, -uz * 0.26);
                b.lastBackstepTick = now;
            }
            return;
        }

        // A charge needs line of sight, the ground check and 28 ticks since the last lunge.
        if (!los || !mob.m_20096_() || now - b.lastLungeTick < 28L) {
            return;
        }
        // If there is lava or open air under the ground two blocks behind the
        // target, charge to fling the target toward it.
        CEILING_CURSOR.m_122178_(Mth.m_14107_(target.m_20185_() + ux * 2.0),
                Mth.m_14107_(target.m_20186_() - 1.0),
                Mth.m_14107_(target.m_20189_() + uz * 2.0));
        Level level = mob.m_9236_();
        // A hazard means fluid of tag f_13132_, or an open block, one row under the target's feet
        // and two blocks past the target along the chase.
        boolean hazardBehindTarget = level.m_6425_(CEILING_CURSOR).m_205070_(FluidTags.f_13132_)
                || level.m_8055_(CEILING_CURSOR).m_60812_(level, CEILING_CURSOR).m_83281_();
        // The cliff fling receives the chase direction as its hazard direction, so the dot is 1
        // and the blend equals the chase: a 0.38 push with a 0.10 lift inside 2.5 to 6.8 blocks.
        Vec3 imp = hazardBehindTarget
                ? computeHoglinCliffFlingChargeImpulse(ux, uz, ux, uz, hDist, true)
                : computeHoglinTuskChargeImpulse(ux, uz, hDist, true,
                retreating, b.circleDir);
        double hLen = Math.sqrt(imp.f_82479_ * imp.f_82479_ + imp.f_82481_ * imp.f_82481_);
        if (hLen > 1e-3 && Movement.safeStep(mob, imp.f_82479_ / hLen, imp.f_82481_ / hLen) && b.tryClaimImpulse(now)) {
            Movement.impulse(mob, imp.f_82479_, imp.f_82480_, imp.f_82481_);
            // On a hazard charge the mob also calls m_6674_ with the main hand, unless f_20911_ is
            // set.
            if (hazardBehindTarget && !mob.f_20911_) {
                mob.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
            }
            b.lastLungeTick = now;
            // Switches the side bias of the next tusk charge.
            b.circleDir = -b.circleDir;
        }
    }

    // ---------------------------------------------------------------------
    // Tactical-only entry points
    // ---------------------------------------------------------------------

    /**
     * Tactic hook for ranged Witches and crossbow Piglins: switches the Witch
     * to ENGAGE for a throw or fires a direct potion, and drives the Piglin's
     * crossbow charge, hold and release.
     */
    public static void tickTacticalRanged(MobBrain b, LivingEntity target, long now) {
        // Witch path: either switch to ENGAGE for a throw or, failing that, fire a direct shot on
        // a 60-tick timer.
        if (b.mob instanceof Witch witch) {
            // A drinking Witch does nothing here, which is why the transition helper is called
            // with drinking set to false.
            if (witch.m_6117_()) {
                return;
            }
            // Line of sight comes from m_148306_ on m_21574_.
            boolean hasLos = witch.m_21574_().m_148306_(target);
            boolean isHold = b.tactic == Tactic.HOLD;
            boolean isRepo = b.tactic == Tactic.REPOSITION;
            // 36.0 is 6 squared, so kiting counts as at range from 6 blocks out.
            boolean isKiteFar = b.tactic == Tactic.KITE && witch.m_20280_(target) >= 36.0;
            // The 3.2 splash scan runs only while repositioning, the one case in which the
            // transition reads it.
            boolean allySplashHazard = isRepo && hasNonUndeadAllyInSplashZone(b, target, 3.2);
            if (shouldWitchTransitionToThrowEngage(false, hasLos, isHold, isRepo, allySplashHazard, now - b.tacticSince, isKiteFar)) {
                // ENGAGE is entered with repositionCooldownUntil set 45 ticks ahead.
                b.repositionCooldownUntil = now + 45L;
                b.setTactic(Tactic.ENGAGE, now);
            } else if (witch.m_20280_(target) <= 100.0
                    && hasLos
                    && !hasNonUndeadAllyInSplashZone(b, target, 2.8)
                    && now >= b.nextShadeShotTick) {
                // A direct shot needs the target within 10 blocks (100 squared), in sight, no
                // non-undead ally within 2.8 of it, and now past nextShadeShotTick; m_6504_ fires,
                // and the next shot is allowed 60 ticks later.
                witch.m_6504_(target, 1.0F);
                b.nextShadeShotTick = now + 60L;
            }
            return;
        }
        if (b.mob instanceof Piglin piglin) {
            // The same skip conditions as tickPiglin.
            if (piglin.m_34666_() || piglin.m_6162_()
                    || piglin.m_6274_().m_21874_(MemoryModuleType.f_26383_)
                    || piglin.m_6274_().m_21874_(MemoryModuleType.f_26336_)
                    || piglin.m_21206_().m_150930_(Items.f_42417_)) {
                return;
            }
            // The same hand rule as tickPiglin.
            var hand = piglin.m_21205_().m_41720_() instanceof CrossbowItem
                    ? net.minecraft.world.InteractionHand.MAIN_HAND
                    : piglin.m_21206_().m_41720_() instanceof CrossbowItem && !EquipmentScavenger.isMeleeWeapon(piglin.m_21205_())
                    ? net.minecraft.world.InteractionHand.OFF_HAND
                    : null;
            if (IllagerSpecialist.isCrossbowCharged(piglin)) {
                // A charged crossbow clears m_6136_ before any tactic handling.
                piglin.m_6136_(false);
                if (b.tactic == Tactic.HOLD) {
                    // Fires only with sight of the target after at least 14 ticks in HOLD.
                    if (piglin.m_21574_().m_148306_(target) && now - b.tacticSince >= 14L) {
                        boolean blocking = Cfg.shieldAware
                                && target.m_21254_()
                                && AIUtil.facing(target, piglin) > 0.35;
                        int holdTicks = (int) Math.max(0L, now - b.tacticSince);
                        if (!shouldPiglinHoldForBruteShieldBreak(blocking, hasNearbyBruteEngagingTarget(b, target), holdTicks)) {
                            // Shoots through m_6504_ with 1.6F, then calls m_40884_ with false on
                            // the chosen hand's stack (skipped when hand is null) and returns to
                            // ENGAGE.
                            piglin.m_6504_(target, 1.6F);
                            if (hand != null) {
                                CrossbowItem.m_40884_(piglin.m_21120_(hand), false);
                            }
                            b.setTactic(Tactic.ENGAGE, now);
                        }
                    }
                    return;
                }
                // 25.0 is 5 squared: a charged Piglin that is repositioning, or kiting beyond 5
                // blocks, settles into HOLD.
                if (b.tactic == Tactic.REPOSITION || (b.tactic == Tactic.KITE && piglin.m_20280_(target) > 25.0)) {
                    b.setTactic(Tactic.HOLD, now);
                }
                return;
            }
            // With no crossbow in a usable hand there is nothing to charge.
            if (hand == null) {
                return;
            }
            if (!piglin.m_6117_()) {
                piglin.m_6672_(hand);
                piglin.m_6136_(true);
            } else {
                ItemStack useItem = piglin.m_21211_();
                if (useItem.m_41720_() instanceof CrossbowItem
                        && piglin.m_21252_() >= CrossbowItem.m_40939_(useItem)) {
                    piglin.m_21253_();
                    piglin.m_6136_(false);
                    if (!CrossbowItem.m_40932_(useItem)) {
                        CrossbowItem.m_40884_(useItem, true);
                    }
                    // After a finished draw beyond 5 blocks the Piglin moves to HOLD, so the HOLD
                    // branch above handles firing on later ticks.
                    if (piglin.m_20280_(target) > 25.0) {
                        b.setTactic(Tactic.HOLD, now);
                    }
                }
            }
        }
    }

    /** @return whether the target currently has poison or slowness */
    public static boolean isTargetPoisonedOrSlowed(LivingEntity target) {
        // A null target gives false; either effect alone is enough.
        return target != null
                && (target.m_21023_(MobEffects.f_19614_) || target.m_21023_(MobEffects.f_19597_));
    }

    /**
     * Counts live, actively hostile, non-explosive allies within the radius
     * around the brain's mob.
     */
    public static int countNearbyAllies(MobBrain b, double radius) {
        // PACK_BUF is cleared at both ends, like the other neighbour scans.
        PACK_BUF.clear();
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), radius, PACK_BUF);
        int count = 0;
        for (int i = 0, n = PACK_BUF.size(); i < n; i++) {
            MobBrain other = PACK_BUF.get(i);
            // Excludes the brain itself, removed brains and mobs failing m_6084_.
            if (other == b || other.removed || !other.mob.m_6084_()) {
                continue;
            }
            // Brains of EXPLOSIVE style are never counted; live, actively hostile brains of any
            // other style are, whatever their mob type.
            if (other.style == CombatStyle.EXPLOSIVE) {
                continue;
            }
            if (!other.isActivelyHostile()) {
                continue;
            }
            count++;
        }
        PACK_BUF.clear();
        return count;
    }
}
