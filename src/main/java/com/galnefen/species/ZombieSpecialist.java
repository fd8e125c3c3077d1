/*
 * Steers zombie-family mobs in combat and idle ticks by combining pure helper functions with world
 * and brain probes. The helpers take normalized direction components, distances and flags, and
 * return booleans, result codes or small horizontal step vectors. tickCombat reads the MobBrain's
 * timers and squad data and runs a fixed sequence of checks, each feeding a helper result into
 * Movement.impulse or navigation. Those steps are gated by allowOffensiveImpulse, per-brain
 * cooldown ticks (lastLungeTick, lastBackstepTick) and tryClaimImpulse. Pillar and barricade
 * detection write pillarStandoffUntil and broadcast the target to nearby brains. The static
 * scratch objects WATER_CURSOR and QUERY_BUF are reused by every call, so calls must not overlap.
 */
package com.galnefen.species;

import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.memory.MobMemory;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Every member is static and the only constructor is private, so the class is used solely through
 * static calls. The helpers depend only on their arguments, while tickCombat, tickIdle and the
 * probes read or change world and brain state.
 */
public final class ZombieSpecialist {

    /**
     * Result codes of evaluateVerticalCheese; tickCombat compares against them to choose a ledge
     * hop, a pillar standoff, or neither.
     */
    public static final int CHEESE_NONE = 0;

    public static final int CHEESE_LOW_LEDGE = 1;

    public static final int CHEESE_HIGH_PILLAR = 2;

    /**
     * Any subclass of Zombie passes, so Husk, Drowned and ZombifiedPiglin count as well.
     */
    public static boolean isZombieFamily(Mob mob) {
        return mob instanceof Zombie;
    }

    /**
     * Passes alreadyInStandoff as false, so only the short-range pillar rule can fire.
     */
    public static int evaluateVerticalCheese(double dx, double dy, double dz,
                                              boolean navDone) {
        return evaluateVerticalCheese(dx, dy, dz, navDone, false);
    }

    public static int evaluateVerticalCheese(double dx, double dy, double dz,
                                              boolean navDone, boolean alreadyInStandoff) {
        // Works on squared horizontal distance; 5.29, 2.89, 9.0 and 42.25 are the squares of 2.3,
        // 1.7, 3.0 and 6.5 blocks.
        double hDistSqr = dx * dx + dz * dz;
        // Ledge band: target 1.15 to 2.15 above and within 2.3 horizontally. Within 1.7 it counts
        // without navDone; e.g. dx=1, dz=1 gives 2.0 < 2.89, so LOW_LEDGE.
        if (dy >= 1.15 && dy <= 2.15 && hDistSqr < 5.29) {
            if (navDone || hDistSqr < 2.89) return CHEESE_LOW_LEDGE;
        }
        // Pillar: at least 2.2 above and within 3 blocks once navigation is done, or within 6.5
        // while a standoff is running. E.g. dy=3 with hDistSqr=30 gives HIGH_PILLAR only when
        // alreadyInStandoff is true. Heights between 2.15 and 2.2, and ledge heights that miss the
        // distance checks, reach CHEESE_NONE.
        if (dy >= 2.2 && ((navDone && hDistSqr < 9.0)
                || (alreadyInStandoff && hDistSqr < 42.25))) {
            return CHEESE_HIGH_PILLAR;
        }
        return CHEESE_NONE;
    }

    /**
     * Returns a horizontal offset that moves a mob to one side of the approach line when allies
     * block it. With no allies in front, or a near-zero direction, it returns Vec3.f_82478_.
     */
    public static Vec3 chokepointLateralOffset(double dirX, double dirZ, int squadIndex,
                                                 int nearbyAlliesInFront) {
        if (nearbyAlliesInFront < 1) return Vec3.f_82478_;
        double len = Math.sqrt(dirX * dirX + dirZ * dirZ);
        if (len < 1.0E-4) return Vec3.f_82478_;
        double ux = dirX / len, uz = dirZ / len;

        // (px, pz) is the approach unit vector rotated a quarter turn, so lat moves sideways. Even
        // squad indices go to one side and odd indices to the other.
        double px = -uz, pz = ux;
        int side = ((squadIndex & 1) == 0) ? 1 : -1;
        // Width is 1.15 times (0.85 + 0.25 per ally), capped at 1.5. One ally gives 1.265; three
        // or more give 1.725.
        double lat = side * 1.15 * Math.min(1.5, 0.85 + 0.25 * nearbyAlliesInFront);

        // Negative depth steps back along the approach; indices 0, 1 and 2 sit 0, 0.3 and 0.6
        // back. Example: dir (1,0), squadIndex 1, one ally gives (-0.3, 0, -1.265).
        double depth = -0.3 * (squadIndex % 3);
        return new Vec3(px * lat + ux * depth, 0.0, pz * lat + uz * depth);
    }

    public static boolean shouldDrownedSeekWater(boolean inWater, boolean onFire,
                                                  double hpRatio) {
        // Seek water when out of it and either burning or below 45% health.
        return !inWater && (onFire || hpRatio < 0.45);
    }

    public static boolean shouldAvoidBoatTrap(boolean mobInWater, boolean targetInBoatOnLand,
                                               double horizDistSqr) {
        // 10.24 is 3.2 squared.
        return !mobInWater && targetInBoatOnLand && horizDistSqr < 10.24;
    }

    /**
     * Circles a boat within 2.6 blocks while keeping a distance band. Inside 1.2 it backs off
     * (radial -0.18); beyond 1.55 it closes in (+0.14); between, it only circles. Example: boat at
     * unit (1,0), distance 1.0, side 1 gives (-0.18, 0, 0.28).
     */
    public static Vec3 computeBoatTrapSidestep(double toBoatUx, double toBoatUz,
                                                double distToBoat, int side) {
        if (distToBoat <= 0.0 || distToBoat > 2.6) return Vec3.f_82478_;
        int dir = side >= 0 ? 1 : -1;
        double radial = distToBoat < 1.2 ? -0.18 : (distToBoat > 1.55 ? 0.14 : 0.0);
        double tangent = distToBoat < 1.2 ? 0.28 : (distToBoat > 1.55 ? 0.22 : 0.24);
        return new Vec3(toBoatUx * radial - toBoatUz * dir * tangent,
                0.0,
                toBoatUz * radial + toBoatUx * dir * tangent);
    }

    public static int lungeCooldownTicks(Mob mob) {
        // Husks wait 32 ticks between lunges, other zombies 45.
        return (mob instanceof Husk) ? 32 : 45;
    }

    public static int lungeCooldownTicks(Mob mob, boolean mobOnFire, boolean targetOnFire) {
        // A burning mob facing a target that is not burning gets the shortest cooldown, 22 ticks,
        // ahead of the type-based value.
        if (mobOnFire && !targetOnFire) return 22;
        return lungeCooldownTicks(mob);
    }

    public static boolean shouldCounterHorizontalBarricade(double hDist, double absDy,
                                                            boolean navDoneOrColliding,
                                                            boolean hurtRecently,
                                                            boolean withinMeleeReach) {
        // All five must hold: out of melee reach, roughly level (under 1.15 vertical), 1 to 2.7
        // blocks away, stuck or with navigation done, and hurt recently.
        return !withinMeleeReach
                && absDy < 1.15
                && hDist >= 1.0 && hDist <= 2.7
                && navDoneOrColliding
                && hurtRecently;
    }

    /**
     * Shared scratch position for every block probe in this class. Each probe overwrites it, so a
     * caller that reads its position afterwards, as the Drowned water retreat does, must do so
     * before any other probe runs.
     */
    private static final BlockPos.MutableBlockPos WATER_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Tests the block 0.9 blocks along (ux, uz) at foot level and the block above it. Returns true
     * as soon as either block's m_60812_ shape fails m_83281_.
     */
    public static boolean hasSolidBarricadeBetween(Mob mob, double ux, double uz) {
        Level level = mob.m_9236_();

        int bx = Mth.m_14107_(mob.m_20185_() + ux * 0.9);
        int by = Mth.m_14107_(mob.m_20186_() + 0.1);
        int bz = Mth.m_14107_(mob.m_20189_() + uz * 0.9);
        WATER_CURSOR.m_122178_(bx, by, bz);
        if (!level.m_8055_(WATER_CURSOR).m_60812_(level, WATER_CURSOR).m_83281_()) return true;
        WATER_CURSOR.m_122178_(bx, by + 1, bz);
        return !level.m_8055_(WATER_CURSOR).m_60812_(level, WATER_CURSOR).m_83281_();
    }

    public static boolean canReceivePillarCallout(boolean sourceIsZoglinOrEnderman,
                                                   boolean allyIsNeutralGolem,
                                                   boolean allyIsUnprovokedNeutral,
                                                   boolean allyIsGoldPacifiedPiglin) {
        // Source and ally flags are independent vetoes; any single true flag blocks the callout.
        return !sourceIsZoglinOrEnderman
                && !allyIsNeutralGolem
                && !allyIsUnprovokedNeutral
                && !allyIsGoldPacifiedPiglin;
    }

    /**
     * Gives a short sidestep while recovering from a hit: 0.22 toward the target plus 0.24
     * sideways. It applies only on the ground and only 2 to 12 ticks after the hurt.
     */
    public static Vec3 computeKnockbackRecoveryStep(double toTargetUx, double toTargetUz,
                                                     long ticksSinceHurt, boolean onGround,
                                                     int circleDir) {
        if (!onGround || ticksSinceHurt < 2 || ticksSinceHurt > 12) return Vec3.f_82478_;
        // circleDir 0 is treated as +1, so a step is still produced when no side has been chosen.
        int dir = circleDir == 0 ? 1 : (circleDir > 0 ? 1 : -1);

        // Example: target unit (0,1) with dir 1 gives lat (-1, 0), so the step is (-0.24, 0,
        // 0.22).
        double latX = -toTargetUz * dir;
        double latZ = toTargetUx * dir;
        return new Vec3(toTargetUx * 0.22 + latX * 0.24,
                0.0,
                toTargetUz * 0.22 + latZ * 0.24);
    }

    public static double zombieVanguardPriorityBonus(boolean hasWeaponOrShield,
                                                      float armorCover,
                                                      int squadSize) {
        // A lone mob gets no bonus. Otherwise a weapon or shield adds 0.25 and armor adds 0.35 per
        // unit, with negative armor clamped to zero. E.g. weapon, armor 0.6 and squad 3 give 0.46.
        if (squadSize < 2) return 0.0;
        return (hasWeaponOrShield ? 0.25 : 0.0) + Math.max(0.0F, armorCover) * 0.35;
    }

    public static Vec3 computeInvestigationSpreadOffset(double approachUx, double approachUz,
                                                         int squadIndex, int squadSize) {
        // Index 0 and solo squads keep the investigation point unchanged; others fan out behind
        // and to the sides.
        if (squadSize <= 1 || squadIndex <= 0) return Vec3.f_82478_;
        int side = ((squadIndex & 1) == 1) ? 1 : -1;
        // Odd indices go to one side and even to the other, and rank pairs them: indices 1,2 give
        // rank 1 and indices 3,4 give rank 2. Rank is capped at 2, so index 3 sits 4.4 sideways
        // and 2.4 behind.
        int rank = (squadIndex + 1) >> 1;
        double lateral = side * 2.2 * Math.min(2, rank);
        double trail = -1.2 * Math.min(2, rank);
        return new Vec3(approachUx * trail - approachUz * lateral,
                0.0,
                approachUz * trail + approachUx * lateral);
    }

    /**
     * Sprints only between 3 and 16 blocks. INV_ALERT always sprints; other kinds need an unmuffled
     * salience of 4.2 or more.
     */
    public static boolean shouldZombieSprintInvestigate(int investigateKind, double salience,
                                                         boolean muffled, double distSqr) {
        if (distSqr < 9.0 || distSqr > 256.0) return false;
        return investigateKind == MobBrain.INV_ALERT || (!muffled && salience >= 4.2);
    }

    public static boolean shouldDrownedSwitchToUnderwaterMelee(boolean isDrowned,
                                                                boolean holdingTrident,
                                                                boolean mobInWater,
                                                                boolean targetInWater,
                                                                double dist) {
        // Requires a trident-holding Drowned, both it and the target in water, and a distance
        // under 4.2.
        return isDrowned && holdingTrident && mobInWater && targetInWater && dist < 4.2;
    }

    public static Vec3 computeDrownedAquaticPursuitImpulse(double dx, double dy, double dz,
                                                            boolean mobInWater, boolean targetInWater) {
        // Applies only in water and only between 2 and 9 blocks; closer or farther returns
        // Vec3.f_82478_.
        if (!mobInWater) return Vec3.f_82478_;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 2.0 || dist > 9.0) return Vec3.f_82478_;

        // Dividing by dist turns the offset into a fixed-length push of 0.18, or 0.14 when the
        // target is out of water. Vertical is clamped to -0.10..0.14. Example: (4,3,0) gives dist
        // 5 and (0.144, 0.108, 0).
        double scale = (targetInWater ? 0.18 : 0.14) / dist;
        return new Vec3(dx * scale,
                Math.max(-0.10, Math.min(0.14, dy * scale)),
                dz * scale);
    }

    public static Vec3 computeBabyZombieAnkleStrafe(double toTargetUx, double toTargetUz,
                                                     double dist, boolean isBaby,
                                                     boolean targetLookingAtMob, int weaveDir) {
        // Weaves only for babies that the target is looking at, between 1.8 and 5 blocks. The step
        // is 0.14 forward and 0.26 to the weaveDir side.
        if (!isBaby || !targetLookingAtMob || dist < 1.8 || dist > 5.0) return Vec3.f_82478_;
        int side = weaveDir >= 0 ? 1 : -1;
        return new Vec3(toTargetUx * 0.14 - toTargetUz * side * 0.26,
                0.0,
                toTargetUz * 0.14 + toTargetUx * side * 0.26);
    }

    public static boolean shouldHuskPressHungerAdvantage(boolean isHusk, boolean targetHasHunger,
                                                          boolean targetUsingFood, double dist) {
        // Presses within 2.2 to 6.5 blocks when the target either lacks the effect or is using
        // food.
        return isHusk && dist >= 2.2 && dist <= 6.5 && (!targetHasHunger || targetUsingFood);
    }

    public static Vec3 computeZombieHazardDetourStep(double toTargetUx, double toTargetUz,
                                                      boolean trapAhead, int detourSide) {
        // With a trap ahead, the step is mostly sideways (0.28) with a small 0.12 forward part to
        // skirt the block.
        if (!trapAhead) return Vec3.f_82478_;
        int side = detourSide >= 0 ? 1 : -1;
        return new Vec3(toTargetUx * 0.12 - toTargetUz * side * 0.28,
                0.0,
                toTargetUz * 0.12 + toTargetUx * side * 0.28);
    }

    /**
     * Probes 1.15 blocks ahead of the mob. At foot level it matches any of three block constants;
     * at head level it matches two of them.
     */
    public static boolean isMovementTrapBlockAhead(Mob mob, double ux, double uz) {
        Level level = mob.m_9236_();

        int tx = Mth.m_14107_(mob.m_20185_() + ux * 1.15);
        int ty = Mth.m_14107_(mob.m_20186_() + 0.1);
        int tz = Mth.m_14107_(mob.m_20189_() + uz * 1.15);
        WATER_CURSOR.m_122178_(tx, ty, tz);
        BlockState stateAt = level.m_8055_(WATER_CURSOR);
        if (stateAt.m_60713_(Blocks.f_50033_)
                || stateAt.m_60713_(Blocks.f_50685_)
                || stateAt.m_60713_(Blocks.f_152499_)) {
            return true;
        }
        WATER_CURSOR.m_122178_(tx, ty + 1, tz);
        BlockState stateAbove = level.m_8055_(WATER_CURSOR);
        return stateAbove.m_60713_(Blocks.f_50033_)
                || stateAbove.m_60713_(Blocks.f_152499_);
    }

    public static boolean shouldZombieCollapsePincer(boolean isHoldingTactic,
                                                      int engagedAlliesNearTarget,
                                                      double targetFacingCos, double hDist) {
        // Shorthand with absDy 0 and no standoff, so only the tactic, ally, facing and distance
        // checks decide.
        return shouldZombieCollapsePincer(isHoldingTactic, engagedAlliesNearTarget,
                targetFacingCos, hDist, 0.0, false);
    }

    public static boolean shouldZombieCollapsePincer(boolean isHoldingTactic,
                                                      int engagedAlliesNearTarget,
                                                      double targetFacingCos, double hDist,
                                                      double absDy, boolean inPillarStandoff) {

        // Collapses when at least two engaged allies surround a target that faces away (cosine
        // below -0.25), within 4.8 blocks and 1.6 vertical. A pillar standoff suppresses it.
        return !inPillarStandoff && absDy < 1.6 && isHoldingTactic && engagedAlliesNearTarget >= 2
                && targetFacingCos < -0.25 && hDist <= 4.8;
    }

    public static Vec3 computeZombieShieldFlankSplitStep(double toTargetUx, double toTargetUz,
                                                          double hDist, boolean targetBlocking,
                                                          double targetFacingCos, int squadIndex,
                                                          int squadSize) {
        // Needs a blocking target facing this mob (cosine above 0.45) and a non-leader squad
        // member. The leader at index 0 keeps pressing the front.
        if (!targetBlocking || targetFacingCos <= 0.45 || squadSize < 2 || squadIndex < 1) {
            return Vec3.f_82478_;
        }
        if (hDist < 1.8 || hDist > 5.5) return Vec3.f_82478_;
        int side = ((squadIndex & 1) == 1) ? 1 : -1;
        return new Vec3(toTargetUx * 0.10 - toTargetUz * side * 0.28,
                0.0,
                toTargetUz * 0.10 + toTargetUx * side * 0.28);
    }

    /**
     * Spreads squad members evenly across a 220-degree arc centred on the direct approach.
     * Out-of-range indices are clamped to the ends.
     */
    public static double computeZombifiedPiglinSurroundAngleOffset(int squadIndex, int squadSize) {
        if (squadSize <= 1) return 0.0;
        int idx = Math.max(0, Math.min(squadIndex, squadSize - 1));
        double spanRad = Math.toRadians(220.0);
        // Spacing is 220 degrees divided by (size - 1). Size 3 gives -110, 0 and +110 degrees in
        // radians; size 5 gives steps of 55 degrees.
        return (idx - (squadSize - 1) * 0.5) * (spanRad / (squadSize - 1));
    }

    public static boolean shouldZombifiedPiglinRelentlessPursuit(boolean isZombifiedPiglin,
                                                                  boolean isAngry,
                                                                  double hpRatio, int squadSize) {
        // An angry zombified piglin keeps chasing when it has squad support or still has at least
        // 20% health.
        return isZombifiedPiglin && isAngry && (squadSize >= 2 || hpRatio >= 0.20);
    }

    public static Vec3 computeMeleeClearArcherLaneStep(double meleeToTargetUx, double meleeToTargetUz,
                                                        double archerToTargetUx, double archerToTargetUz,
                                                        double meleeDistToTarget, int circleDir) {
        if (meleeDistToTarget < 1.2 || meleeDistToTarget > 3.8) return Vec3.f_82478_;
        // A dot of 0.85 or more means the melee and archer lines to the target are within about 32
        // degrees, so the melee mob stands in the lane. The reply is a purely sideways 0.24 step.
        double dot = meleeToTargetUx * archerToTargetUx + meleeToTargetUz * archerToTargetUz;
        if (dot < 0.85) return Vec3.f_82478_;
        int side = circleDir >= 0 ? 1 : -1;
        return new Vec3(-meleeToTargetUz * side * 0.24,
                0.0,
                meleeToTargetUx * side * 0.24);
    }

    /**
     * Shared result list for grid queries. Each user clears it before the query and after its
     * loop, so it holds only the latest query's results.
     */
    private static final ArrayList<MobBrain> QUERY_BUF = new ArrayList<>();

    /**
     * Runs once per combat tick for a zombie-family mob. Each block below checks its own distance
     * window and cooldown field; impulse blocks also call tryClaimImpulse last, so it is reached
     * only when the step will be applied.
     */
    public static void tickCombat(MobBrain brain, LivingEntity target, boolean los, long now) {
        net.minecraft.world.entity.Mob mob = brain.mob;
        if (!(mob instanceof Zombie)) return;

        double dx = target.m_20185_() - mob.m_20185_();
        double dy = target.m_20186_() - mob.m_20186_();
        double dz = target.m_20189_() - mob.m_20189_();
        double hDistSqr = dx * dx + dz * dz;
        double hDist = Math.sqrt(hDistSqr);
        // Offensive steps are disabled while sheltering, during a hazard window or in RETREAT. The
        // Drowned water retreat and the pillar broadcast still run without this gate.
        boolean allowOffensiveImpulse = !brain.needsShelter
                && now >= brain.hazardUntil
                && brain.tactic != Tactic.RETREAT;

        // The boat-trap check runs only within 3.8 blocks (14.44 squared).
        if (!mob.m_20069_() && allowOffensiveImpulse && hDist > 0.1 && hDistSqr < 14.44) {
            Boat trapBoat = findLandBoatTrapAhead(mob, target);
            if (trapBoat != null) {
                double bdx = trapBoat.m_20185_() - mob.m_20185_();
                double bdz = trapBoat.m_20189_() - mob.m_20189_();
                double bDist = Math.sqrt(bdx * bdx + bdz * bdz);
                // The boat must be more than 0.05 blocks away so that bdx/bDist and bdz/bDist stay
                // finite.
                if (bDist > 0.05 && bDist <= 2.6) {
                    int side = (brain.squadIndex & 1) == 0 ? 1 : -1;
                    net.minecraft.world.phys.Vec3 boatStep = computeBoatTrapSidestep(
                            bdx / bDist, bdz / bDist, bDist, side);
                    double bsLen = Math.sqrt(boatStep.f_82479_ * boatStep.f_82479_
                            + boatStep.f_82481_ * boatStep.f_82481_);
                    // Within 1.25 of the boat, navigation's m_26573_ is called first, before any
                    // sidestep is attempted.
                    if (bDist < 1.25) mob.m_21573_().m_26573_();
                    if (mob.m_20096_() && bsLen > 1.0E-3
                            && Movement.safeStep(mob, boatStep.f_82479_ / bsLen,
                            boatStep.f_82481_ / bsLen)
                            && brain.tryClaimImpulse(now)) {
                        Movement.impulse(mob, boatStep.f_82479_, 0.0, boatStep.f_82481_);
                        brain.lastBackstepTick = now;
                    }
                    // The m_24988_ inputs use the same 1.2/1.55 bands as computeBoatTrapSidestep.
                    // They run even when the impulse was skipped by safeStep or the claim.
                    float fwd = bDist < 1.2 ? -0.45f : (bDist > 1.55 ? 0.35f : 0.0f);
                    mob.m_21566_().m_24988_(fwd, 0.45f * side);
                    mob.m_21563_().m_24960_(target, 30.0f, 30.0f);
                }
            }
        }
        long ticksSinceHurt = now - brain.lastHurtTick;
        // Knockback recovery runs 2 to 12 ticks after a hit, at least 18 ticks after the last
        // backstep, and within 6.5 blocks.
        if (allowOffensiveImpulse && los && mob.m_20096_()
                && ticksSinceHurt >= 2 && ticksSinceHurt <= 12
                && (now - brain.lastBackstepTick) >= 18L
                && hDist > 0.1 && hDist <= 6.5) {
            double ux = dx / hDist, uz = dz / hDist;
            net.minecraft.world.phys.Vec3 step = computeKnockbackRecoveryStep(
                    ux, uz, ticksSinceHurt, true, brain.circleDir);
            double sLen = Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_);
            if (sLen > 1.0E-3 && Movement.safeStep(mob, step.f_82479_ / sLen, step.f_82481_ / sLen)
                    && brain.tryClaimImpulse(now)) {
                Movement.impulse(mob, step.f_82479_, 0.08, step.f_82481_);
                brain.lastBackstepTick = now;
                // Flipping circleDir makes the next recovery or weave step go to the other side.
                brain.circleDir = -brain.circleDir;
            }
        }

        else if (allowOffensiveImpulse && los && mob.m_20096_()
                && hDist >= 2.2 && hDist <= 8.0
                && (now - brain.lastLungeTick) >= 28L) {
            // Runs only when the recovery condition above is false. It looks for a jumpable trench
            // toward a target 2.2 to 8 blocks away, at most once every 28 ticks; gap 0 means none
            // was found.
            double ux = dx / hDist, uz = dz / hDist;
            int gap = Movement.detectLeapableTrench(mob, ux, uz);
            if (gap > 0) {
                Vec3 leap = Movement.computeTrenchLeapImpulse(ux, uz, gap, dy);
                if (leap.m_82556_() > 1.0E-4 && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, leap.f_82479_, leap.f_82480_, leap.f_82481_);
                    brain.lastLungeTick = now;
                }
            }
        }
        // The weave uses a 14-tick cooldown, and a facing value above 0.65 is passed as
        // targetLookingAtMob.
        if (allowOffensiveImpulse && mob.m_6162_() && los && mob.m_20096_()
                && (now - brain.lastLungeTick) >= 14L && hDist > 0.1) {
            double ux = dx / hDist, uz = dz / hDist;
            boolean looking = AIUtil.facing(target, mob) > 0.65;
            net.minecraft.world.phys.Vec3 weave = computeBabyZombieAnkleStrafe(
                    ux, uz, hDist, true, looking, brain.circleDir);
            if (weave.m_82556_() > 1.0E-4) {
                double wLen = Math.sqrt(weave.f_82479_ * weave.f_82479_ + weave.f_82481_ * weave.f_82481_);
                if (wLen > 1.0E-3 && Movement.safeStep(mob, weave.f_82479_ / wLen, weave.f_82481_ / wLen)
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, weave.f_82479_, 0.0, weave.f_82481_);
                    brain.lastLungeTick = now;
                    brain.circleDir = -brain.circleDir;
                }
            }
        }
        // The target's m_21023_ result goes in as targetHasHunger. Both timers use max, so an
        // existing longer window is not shortened.
        if (allowOffensiveImpulse && mob instanceof Husk && shouldHuskPressHungerAdvantage(
                true, target.m_21023_(net.minecraft.world.effect.MobEffects.f_19612_),
                MobMemory.isUsingFoodOrPotion(target), hDist)) {
            brain.forceEngageUntil = Math.max(brain.forceEngageUntil, now + 30L);
            brain.punishUntil = Math.max(brain.punishUntil, now + 20L);
        }
        // The detour runs only when isMovementTrapBlockAhead finds a trap between 1.5 and 10
        // blocks out. It shares lastBackstepTick with the backstep moves.
        if (allowOffensiveImpulse && los && mob.m_20096_()
                && hDist >= 1.5 && hDist <= 10.0
                && (now - brain.lastBackstepTick) >= 14L) {
            double ux = dx / hDist, uz = dz / hDist;
            if (isMovementTrapBlockAhead(mob, ux, uz)) {
                net.minecraft.world.phys.Vec3 detour = computeZombieHazardDetourStep(
                        ux, uz, true, brain.circleDir);
                double dLen = Math.sqrt(detour.f_82479_ * detour.f_82479_
                        + detour.f_82481_ * detour.f_82481_);
                if (dLen > 1.0E-3 && Movement.safeStep(mob, detour.f_82479_ / dLen, detour.f_82481_ / dLen)
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, detour.f_82479_, 0.0, detour.f_82481_);
                    brain.lastBackstepTick = now;
                }
            }
        }
        // countAlliesNearTarget counts brains within 6 blocks of the target. The current standoff
        // state is forwarded so the pincer stays off during a pillar standoff.
        if (allowOffensiveImpulse && brain.tactic == Tactic.HOLD && hDist <= 4.8) {
            double facingCos = AIUtil.facing(target, mob);
            int allies = countAlliesNearTarget(brain, target, 6.0);
            if (shouldZombieCollapsePincer(true, allies, facingCos, hDist,
                    Math.abs(dy), now < brain.pillarStandoffUntil)) {
                brain.forceEngageUntil = Math.max(brain.forceEngageUntil, now + 30L);
            }
        }
        if (allowOffensiveImpulse && los && mob.m_20096_()
                && brain.squad != null && brain.squad.size() >= 2 && brain.squadIndex >= 1
                && hDist >= 1.8 && hDist <= 5.5
                && (now - brain.lastLungeTick) >= 16L) {
            // Blocking counts only when Cfg.shieldAware is set; otherwise
            // computeZombieShieldFlankSplitStep returns Vec3.f_82478_.
            boolean blocking = com.galnefen.config.Cfg.shieldAware
                    && target.m_21254_();
            double facingCos = AIUtil.facing(target, mob);
            double ux = dx / hDist, uz = dz / hDist;
            net.minecraft.world.phys.Vec3 split = computeZombieShieldFlankSplitStep(
                    ux, uz, hDist, blocking, facingCos, brain.squadIndex, brain.squad.size());
            if (split.m_82556_() > 1.0E-4) {
                double sLen = Math.sqrt(split.f_82479_ * split.f_82479_ + split.f_82481_ * split.f_82481_);
                if (sLen > 1.0E-3 && Movement.safeStep(mob, split.f_82479_ / sLen, split.f_82481_ / sLen)
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, split.f_82479_, 0.0, split.f_82481_);
                    brain.lastLungeTick = now;
                }
            }
        }

        if (allowOffensiveImpulse && los && mob.m_20096_()
                && hDist >= 1.2 && hDist <= 3.8
                && (now - brain.lastBackstepTick) >= 20L) {
            double ux = dx / hDist, uz = dz / hDist;

            ArrayList<MobBrain> buf = QUERY_BUF;
            buf.clear();
            // Looks for a ranged brain within 12 blocks aiming at the same target from farther
            // out.
            brain.ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 12.0, buf);
            net.minecraft.world.phys.Vec3 laneStep = Vec3.f_82478_;
            for (int i = 0, n = buf.size(); i < n; i++) {
                MobBrain other = buf.get(i);
                if (other == brain || other.removed) continue;
                if (other.style != CombatStyle.RANGED) continue;
                if (other.mob.m_5448_() != target) continue;
                double adx = target.m_20185_() - other.mob.m_20185_();
                double adz = target.m_20189_() - other.mob.m_20189_();
                double aLen = Math.sqrt(adx * adx + adz * adz);
                // Archers no more than 1 block farther from the target than this mob are skipped,
                // since this mob cannot stand in front of them.
                if (aLen <= hDist + 1.0) continue;
                laneStep = computeMeleeClearArcherLaneStep(
                        ux, uz, adx / aLen, adz / aLen, hDist, brain.circleDir);
                // Stops at the first archer whose lane this mob blocks; only that one lane is
                // cleared per tick.
                if (laneStep.m_82556_() > 1.0E-4) break;
            }
            buf.clear();
            if (laneStep.m_82556_() > 1.0E-4) {
                double lLen = Math.sqrt(laneStep.f_82479_ * laneStep.f_82479_
                        + laneStep.f_82481_ * laneStep.f_82481_);
                if (lLen > 1.0E-3 && Movement.safeStep(mob, laneStep.f_82479_ / lLen,
                        laneStep.f_82481_ / lLen)
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, laneStep.f_82479_, 0.0, laneStep.f_82481_);
                    brain.lastBackstepTick = now;
                }
            }
        }
        // Navigation's m_26571_ result is passed as navDone. The running standoff widens the
        // pillar range for as long as it lasts.
        int cheese = evaluateVerticalCheese(dx, dy, dz, mob.m_21573_().m_26571_(),
                now < brain.pillarStandoffUntil);
        if (cheese == CHEESE_LOW_LEDGE && allowOffensiveImpulse && los && mob.m_20096_()
                && (now - brain.lastLungeTick) >= 30L && hDist > 0.2) {
            double ux = dx / hDist, uz = dz / hDist;

            // Requires the block two above the mob to have an m_83281_ shape before hopping, so
            // the jump is not started under a ceiling.
            WATER_CURSOR.m_122178_(mob.m_146903_(), mob.m_146904_() + 2, mob.m_146907_());
            if (mob.m_9236_().m_8055_(WATER_CURSOR).m_60812_(mob.m_9236_(), WATER_CURSOR).m_83281_()
                    && Movement.safeStep(mob, ux, uz)
                    && brain.tryClaimImpulse(now)) {
                mob.m_21569_().m_24901_();

                // Hop impulse of 0.28 forward and 0.16 up, plus an arm swing unless f_20911_ is
                // already set.
                Movement.impulse(mob, ux * 0.28, 0.16, uz * 0.28);

                if (!mob.f_20911_) mob.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);
                brain.lastLungeTick = now;
            }
        } else if (cheese == CHEESE_HIGH_PILLAR) {

            // Each tick that still sees a pillar renews the 45-tick standoff. Because
            // evaluateVerticalCheese gives standoff its wider 6.5-block range, the standoff
            // persists while the target stays up.
            brain.pillarStandoffUntil = now + 45L;

            broadcastPillarTarget(brain, target, now);

            // Backs off 0.26 when closer than 3.2 blocks to a pillared target.
            if (allowOffensiveImpulse && hDist < 3.2 && hDist > 0.1 && mob.m_20096_()) {
                double awayX = -dx / hDist, awayZ = -dz / hDist;
                if (Movement.safeStep(mob, awayX, awayZ) && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, awayX * 0.26, 0.0, awayZ * 0.26);
                    brain.lastBackstepTick = now;
                }
            }
        } else if (hDist > 0.1 && shouldCounterHorizontalBarricade(hDist, Math.abs(dy),
                mob.m_21573_().m_26571_() || mob.f_19862_,
                (now - brain.lastHurtTick) <= 60L, mob.m_217066_(target))
                && hasSolidBarricadeBetween(mob, dx / hDist, dz / hDist)) {

            // A solid barricade between mob and target gets the same treatment as a pillar:
            // standoff, callout and a backstep of 0.28 with a 0.08 lift.
            brain.pillarStandoffUntil = now + 45L;
            broadcastPillarTarget(brain, target, now);
            if (allowOffensiveImpulse && mob.m_20096_()) {
                double awayX = -dx / hDist, awayZ = -dz / hDist;
                if (Movement.safeStep(mob, awayX, awayZ) && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, awayX * 0.28, 0.08, awayZ * 0.28);
                    brain.lastBackstepTick = now;
                }
            }
        }

        // For non-Drowned mobs in water chasing a target out of it, with a 16-tick cooldown.
        if (allowOffensiveImpulse && mob.m_20069_() && !mob.m_5842_()
                && !(mob instanceof net.minecraft.world.entity.monster.Drowned)
                && !target.m_20069_()
                && hDist > 0.1
                && (now - brain.lastLungeTick) >= 16L) {
            net.minecraft.world.phys.Vec3 flow = mob.m_9236_()
                    .m_6425_(mob.m_20183_())
                    .m_76179_(mob.m_9236_(), mob.m_20183_());
            net.minecraft.world.phys.Vec3 esc = Movement.computeWaterStreamEscapeStep(
                    dx / hDist, dz / hDist, flow.f_82479_, flow.f_82481_,
                    true, false, brain.circleDir);
            double eLen = Math.sqrt(esc.f_82479_ * esc.f_82479_ + esc.f_82481_ * esc.f_82481_);
            // If the first escape direction is unsafe, circleDir is flipped and the step is
            // recomputed once; a second unsafe result skips the impulse.
            if (eLen > 1.0E-3 && !Movement.safeStep(mob, esc.f_82479_ / eLen, esc.f_82481_ / eLen)) {
                brain.circleDir = -brain.circleDir;
                esc = Movement.computeWaterStreamEscapeStep(
                        dx / hDist, dz / hDist, flow.f_82479_, flow.f_82481_,
                        true, false, brain.circleDir);
                eLen = Math.sqrt(esc.f_82479_ * esc.f_82479_ + esc.f_82481_ * esc.f_82481_);
            }
            if (eLen > 1.0E-3 && Movement.safeStep(mob, esc.f_82479_ / eLen, esc.f_82481_ / eLen)
                    && brain.tryClaimImpulse(now)) {
                Movement.impulse(mob, esc.f_82479_, esc.f_82480_, esc.f_82481_);
                brain.lastLungeTick = now;
            }
        }

        // Chokepoint repath: in ENGAGE, 2.5 to 9 blocks away, and stalled (f_19862_ set or
        // m_20184_().m_165925_() below 0.005).
        if (allowOffensiveImpulse && brain.tactic == Tactic.ENGAGE
                && hDist > 2.5 && hDist < 9.0 && hDist > 0.1
                && (mob.f_19862_ || mob.m_20184_().m_165925_() < 0.005)
                && (now - brain.lastLungeTick) >= 20L) {
            double ux = dx / hDist, uz = dz / hDist;
            // Counts allies within 2.2 blocks that lie within about 49 degrees of the approach.
            int blockingAllies = countAlliesInFront(brain, ux, uz, 2.2);
            if (blockingAllies >= 1) {
                Vec3 offset = chokepointLateralOffset(ux, uz, brain.squadIndex, blockingAllies);
                double destX = target.m_20185_() + offset.f_82479_;
                double destZ = target.m_20189_() + offset.f_82481_;

                // Checks the midpoint between target and offset destination plus the destination's
                // footing before repathing at speed 1.08.
                if (isSafeWalkableDestination(brain.ai.level, target.m_20185_(), target.m_20189_(),
                        destX, target.m_20186_(), destZ)) {
                    mob.m_21573_().m_26519_(destX, target.m_20186_(), destZ, 1.08);
                    brain.lastLungeTick = now;
                }
            }
        }

        if (mob instanceof Drowned) {
            // Max with 1 keeps the divisor at least 1, so the ratio stays finite.
            double hpRatio = mob.m_21223_() / Math.max(1f, mob.m_21233_());

            // Priority order: a shore lunge out of water toward the target, then swimming pursuit,
            // then retreat to water. Only the first branch that matches runs.
            if (allowOffensiveImpulse
                    && mob.m_20069_() && !target.m_20069_()
                    && los
                    && hDist >= 2.0 && hDist <= 4.8
                    && (now - brain.lastLungeTick) >= 35L
                    && brain.tryClaimImpulse(now)) {

                double ux = dx / hDist, uz = dz / hDist;
                Movement.impulse(mob, ux * 0.34, 0.18, uz * 0.34);
                brain.lastLungeTick = now;
            }

            else if (allowOffensiveImpulse && mob.m_20069_() && los
                    && (now - brain.lastLungeTick) >= 24L) {
                // computeDrownedAquaticPursuitImpulse returns Vec3.f_82478_ outside 2 to 9 blocks,
                // so the length check filters those cases.
                net.minecraft.world.phys.Vec3 swim = computeDrownedAquaticPursuitImpulse(
                        dx, dy, dz, true, target.m_20069_());
                if (swim.m_82556_() > 1.0E-4 && brain.tryClaimImpulse(now)) {
                    Movement.impulse(mob, swim.f_82479_, swim.f_82480_, swim.f_82481_);
                    brain.lastLungeTick = now;
                }
            }

            else if (hDist > 3.5
                    && shouldDrownedSeekWater(mob.m_20069_(), mob.m_6060_(), hpRatio)
                    && findNearbyWater(mob, 8)) {
                // Sets RETREAT, which also turns off allowOffensiveImpulse on later ticks.
                brain.setTactic(Tactic.RETREAT, now);
                // findNearbyWater leaves the cursor on the water block it found
                mob.m_21573_().m_26519_(
                        WATER_CURSOR.m_123341_() + 0.5,
                        WATER_CURSOR.m_123342_(),
                        WATER_CURSOR.m_123343_() + 0.5,
                        1.25);
            }
        }

        // Zombified piglin squads spread out once navigation reports m_26571_, 3.5 to 9.5 blocks
        // from the target.
        if (allowOffensiveImpulse
                && mob instanceof ZombifiedPiglin
                && brain.squad != null && brain.squad.size() >= 2
                && hDist > 3.5 && hDist < 9.5
                && mob.m_21573_().m_26571_()) {
            double angle = computeZombifiedPiglinSurroundAngleOffset(brain.squadIndex, brain.squad.size());
            // The middle member of an odd-sized squad gets angle 0 and keeps its path; small
            // angles under 0.08 are skipped as well.
            if (Math.abs(angle) > 0.08) {
                double ux = dx / hDist, uz = dz / hDist;
                double cos = Math.cos(angle), sin = Math.sin(angle);

                // Rotates the approach vector by the squad angle. Subtracting 2.2 of it from the
                // target picks a point 2.2 blocks from the target on this mob's side, shifted
                // around the arc.
                double rotUx = ux * cos - uz * sin, rotUz = ux * sin + uz * cos;
                double destX = target.m_20185_() - rotUx * 2.2;
                double destZ = target.m_20189_() - rotUz * 2.2;
                if (isSafeWalkableDestination(brain.ai.level, target.m_20185_(), target.m_20189_(), destX, target.m_20186_(), destZ)) {
                    mob.m_21573_().m_26519_(destX, target.m_20186_(), destZ, 1.15);
                }
            }
        }
    }

    /**
     * Idle scanning applies only to zombies in a squad of two or more with no investigation point;
     * other idle states do nothing here.
     */
    public static void tickIdle(MobBrain brain, long now) {
        net.minecraft.world.entity.Mob mob = brain.mob;
        if (!(mob instanceof Zombie)) return;

        if (brain.investigatePos == null
                && brain.squad != null && brain.squad.size() >= 2) {
            // Returns early unless m_188503_(3) yields 0, so the gaze is not reset every tick.
            if (mob.m_217043_().m_188503_(3) != 0) return;

            double baseYaw = Math.toRadians(mob.m_146908_());
            int side = (brain.squadIndex & 1) == 0 ? 1 : -1;
            // Looks about 1.15 radians to one side of the current yaw, with ±0.225 of jitter.
            // Squad parity picks the side, so paired members watch opposite flanks.
            double scanAngle = baseYaw + side * (1.15 + (mob.m_217043_().m_188500_() - 0.5) * 0.45);
            // The look point is 6 blocks out along scanAngle.
            double lx = mob.m_20185_() - Math.sin(scanAngle) * 6.0;
            double lz = mob.m_20189_() + Math.cos(scanAngle) * 6.0;
            mob.m_21563_().m_24950_(lx, mob.m_20188_(), lz, 20.0f, 18.0f);
            return;
        }
    }

    /**
     * Alerts nearby brains to a target out of reach above or behind a barricade.
     */
    public static void broadcastPillarTarget(MobBrain sourceBrain, LivingEntity target, long now) {
        // The 40-tick callout cooldown is checked first. Zoglin and EnderMan sources return before
        // the cooldown is set.
        if (now < sourceBrain.pillarCalloutUntil) return;
        net.minecraft.world.entity.Mob src = sourceBrain.mob;
        if (src instanceof net.minecraft.world.entity.monster.Zoglin
                || src instanceof net.minecraft.world.entity.monster.EnderMan) return;
        sourceBrain.pillarCalloutUntil = now + 40L;

        if (!src.f_20911_) src.m_6674_(net.minecraft.world.InteractionHand.MAIN_HAND);

        ArrayList<MobBrain> buf = QUERY_BUF;
        buf.clear();
        sourceBrain.ai.grid.query(src.m_20185_(), src.m_20186_(), src.m_20189_(), 20.0, buf);
        for (int i = 0, n = buf.size(); i < n; i++) {
            MobBrain ally = buf.get(i);
            if (ally == sourceBrain || ally.removed) continue;
            // Skips brains whose mob fails m_6084_ or that are not actively hostile.
            if (!ally.mob.m_6084_() || !ally.isActivelyHostile()) continue;
            boolean isGolem = ally.mob instanceof net.minecraft.world.entity.animal.AbstractGolem;
            // Neutral-type allies with no target and no recorded threat from this target are left
            // alone.
            boolean isUnprovokedNeutral = (ally.mob instanceof net.minecraft.world.entity.NeutralMob
                    || ally.mob instanceof net.minecraft.world.entity.monster.EnderMan
                    || ally.mob instanceof net.minecraft.world.entity.monster.Zoglin)
                    && ally.mob.m_5448_() == null
                    && ally.memory.threatOf(target.m_19879_()) <= 0.0f;
            // A piglin ally is excluded when the player target passes PiglinAi.m_34808_ and has no
            // recorded threat.
            boolean isGoldPacified = ally.mob instanceof net.minecraft.world.entity.monster.piglin.Piglin
                    && target instanceof net.minecraft.world.entity.player.Player
                    && PiglinAi.m_34808_(target)
                    && ally.memory.threatOf(target.m_19879_()) <= 0.0f;
            // Source exclusion was already done above, so false is passed for it.
            if (!canReceivePillarCallout(false, isGolem, isUnprovokedNeutral, isGoldPacified)) continue;
            // Ranged allies get 80 ticks of overwatch and either a target request or an urgent
            // flag. Melee allies are alerted only when they have no target.
            if (ally.style == CombatStyle.RANGED) {
                ally.pillarOverwatchUntil = now + 80L;
                if (ally.mob.m_5448_() == null) ally.requestTarget(target, now);
                else ally.urgent(now);
            } else {
                if (ally.mob.m_5448_() == null) ally.receiveAlert(target, now);
            }
        }
        buf.clear();
    }

    private static Boat findLandBoatTrapAhead(Mob mob, LivingEntity target) {
        // A boat the target rides, outside water and with fewer than two passengers, is returned
        // directly without searching.
        if (target.m_20202_() instanceof Boat seatBoat
                && !seatBoat.m_20069_()
                && seatBoat.m_20197_().size() < 2) {
            return seatBoat;
        }
        // Otherwise it returns the nearest qualifying boat in the mob's box grown by 2.6, or null
        // when none qualifies.
        java.util.List<Boat> boats = mob.m_9236_().m_45976_(
                Boat.class, mob.m_20191_().m_82400_(2.6));
        Boat best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (int i = 0, n = boats.size(); i < n; i++) {
            Boat boat = boats.get(i);
            if (boat.m_20069_() || boat.m_20197_().size() >= 2) continue;
            double distSqr = mob.m_20280_(boat);
            if (distSqr < bestDistSqr) {
                bestDistSqr = distSqr;
                best = boat;
            }
        }
        return best;
    }

    private static int countAlliesNearTarget(MobBrain brain, LivingEntity target, double radius) {
        ArrayList<MobBrain> buf = QUERY_BUF;
        buf.clear();
        brain.ai.grid.query(target.m_20185_(), target.m_20186_(), target.m_20189_(), radius, buf);
        int count = 0;
        double rSqr = radius * radius;
        for (int i = 0, n = buf.size(); i < n; i++) {
            MobBrain other = buf.get(i);
            if (other == brain || other.removed
                    || !other.mob.m_6084_() || !other.isActivelyHostile()) continue;
            // Counts only brains whose exact squared distance to the target is within radius
            // squared, e.g. 36 for 6 blocks.
            if (other.mob.m_20280_(target) <= rSqr) count++;
        }
        buf.clear();
        return count;
    }

    /**
     * With origin equal to the destination, the midpoint check tests the destination column
     * itself.
     */
    public static boolean isSafeWalkableDestination(Level level, double destX, double destY,
                                                     double destZ) {
        return isSafeWalkableDestination(level, destX, destZ, destX, destY, destZ);
    }

    public static boolean isSafeWalkableDestination(Level level, double originX, double originZ,
                                                     double destX, double destY, double destZ) {
        int fx = Mth.m_14107_(destX);
        int fy = Mth.m_14107_(destY + 0.1);
        int fz = Mth.m_14107_(destZ);
        // The midpoint column between origin and destination must be passable at foot level, a
        // cheap check for a wall straight across the path.
        int mx = Mth.m_14107_((originX + destX) * 0.5);
        int mz = Mth.m_14107_((originZ + destZ) * 0.5);

        WATER_CURSOR.m_122178_(mx, fy, mz);
        if (!level.m_8055_(WATER_CURSOR).m_60812_(level, WATER_CURSOR).m_83281_()) return false;

        WATER_CURSOR.m_122178_(fx, fy - 1, fz);
        BlockState ground = level.m_8055_(WATER_CURSOR);
        // If the block under the feet is passable or an open trapdoor, it checks one lower. A
        // second gap means a drop of two or more blocks, so the destination is rejected.
        if (ground.m_60812_(level, WATER_CURSOR).m_83281_() || Movement.isOpenTrapdoor(ground)) {
            WATER_CURSOR.m_122178_(fx, fy - 2, fz);
            ground = level.m_8055_(WATER_CURSOR);
            if (ground.m_60812_(level, WATER_CURSOR).m_83281_() || Movement.isOpenTrapdoor(ground)) return false;
        }
        // Rejects footing on two listed block types or in the f_13132_ fluid.
        if (ground.m_60713_(Blocks.f_50450_) || ground.m_60713_(Blocks.f_50128_)
                || level.m_6425_(WATER_CURSOR).m_205070_(FluidTags.f_13132_)) return false;

        // Checks the feet and head blocks in turn. Each must be passable, not in tag f_13076_ or
        // four listed blocks, and not in fluid f_13132_.
        for (int dy = 0; dy <= 1; dy++) {
            WATER_CURSOR.m_122178_(fx, fy + dy, fz);
            BlockState at = level.m_8055_(WATER_CURSOR);
            if (!at.m_60812_(level, WATER_CURSOR).m_83281_()) return false;

            if (at.m_204336_(BlockTags.f_13076_)
                    || at.m_60713_(Blocks.f_50685_)
                    || at.m_60713_(Blocks.f_152499_)
                    || at.m_60713_(Blocks.f_50128_)
                    || at.m_60713_(Blocks.f_50033_)) return false;
            if (level.m_6425_(WATER_CURSOR).m_205070_(FluidTags.f_13132_)) return false;
        }
        return true;
    }

    private static int countAlliesInFront(MobBrain brain, double ux, double uz, double radius) {
        ArrayList<MobBrain> buf = QUERY_BUF;
        buf.clear();
        net.minecraft.world.entity.Mob mob = brain.mob;
        brain.ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), radius, buf);
        int count = 0;
        for (int i = 0, n = buf.size(); i < n; i++) {
            MobBrain other = buf.get(i);
            if (other == brain || other.removed) continue;
            if (!other.mob.m_6084_() || !other.isActivelyHostile()) continue;
            double ax = other.mob.m_20185_() - mob.m_20185_();
            double az = other.mob.m_20189_() - mob.m_20189_();
            double len = Math.sqrt(ax * ax + az * az);
            // Brains closer than 0.1 are skipped to avoid dividing by a near-zero length; those
            // beyond the radius are skipped too.
            if (len < 0.1 || len > radius) continue;
            // A dot above 0.65 puts the ally within about 49 degrees of the heading.
            double dot = (ax * ux + az * uz) / len;
            if (dot > 0.65) count++;
        }
        buf.clear();
        return count;
    }

    /**
     * Tests 8 columns per ring (corners and edge midpoints at distance r) across four layers, from
     * 2 below to 1 above. Range 8 gives at most 256 probes. On a hit it returns true with
     * WATER_CURSOR left on that block.
     */
    private static boolean findNearbyWater(net.minecraft.world.entity.Mob mob, int range) {
        Level level = mob.m_9236_();
        int ox = mob.m_146903_(), oy = mob.m_146904_(), oz = mob.m_146907_();
        for (int r = 1; r <= range; r++) {
            for (int dy = -2; dy <= 1; dy++) {
                for (int dx = -r; dx <= r; dx += r) {
                    for (int dz = -r; dz <= r; dz += r) {
                        if (dx == 0 && dz == 0) continue;
                        WATER_CURSOR.m_122178_(ox + dx, oy + dy, oz + dz);
                        if (level.m_6425_(WATER_CURSOR).m_205070_(FluidTags.f_13131_)) return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Private constructor so the class cannot be instantiated.
     */
    private ZombieSpecialist() {}
}
