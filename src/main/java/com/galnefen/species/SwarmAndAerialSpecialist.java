/*
 * Decides short tactical moves for guardians, slimes, ghasts, silverfish, endermites, phantoms,
 * vexes and shulkers, and applies them each combat tick. The public static helpers are pure
 * functions of positions, velocities and flags. Each returns a step vector, a vertical speed or a
 * yes/no decision, and most return no move outside fixed distance windows. tickCombat picks one
 * branch by the mob's class, reads target motion and squad data from the MobBrain, calls the
 * matching helpers and checks collision or footing. It applies an impulse only after
 * brain.tryClaimImpulse(now) succeeds. Cooldowns rest on the brain's lastLungeTick,
 * lastBackstepTick and punishUntil stamps, and circleDir is flipped after several moves so the
 * next one goes to the other side.
 */
package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.phys.Vec3;

/**
 * Tactical helpers for swarm and aerial mobs (guardians, slimes, ghasts, silverfish/endermites,
 * phantoms, vexes, shulkers), plus a per-tick combat entry point (tickCombat) that applies them.
 */
public final class SwarmAndAerialSpecialist {

    /** Shared mutable cursor for block/fluid lookups, avoiding per-tick allocation. */
    private static final BlockPos.MutableBlockPos SWARM_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Holds only static helpers; the private constructor keeps it from being instantiated.
     */
    private SwarmAndAerialSpecialist() {
    }

    /**
     * Guardian laser keep-LOS reposition offset.
     * Uses defaults when laser-LOS gate info is unavailable.
     */
    public static Vec3 computeGuardianLaserKeepLosStep(Vec3 guardianPos,
                                                       Vec3 targetPos,
                                                       double targetVx,
                                                       double targetVz,
                                                       boolean inWater) {
        // Fills in not-charging, clear sight and a positive orbit direction, so this overload
        // never takes the orbit fallback: a still or purely radial target yields no step.
        return computeGuardianLaserKeepLosStep(
                guardianPos, targetPos, targetVx, targetVz, inWater,
                false, true, 1
        );
    }

    /**
     * Guardian laser keep-LOS reposition offset with optional tactical context.
     *
     * @param isChargingLaser true when Guardian is in active beam charge
     * @param hasEyeLos       true when guardian has clean eye-level LOS to target
     * @param orbitDir        guardian-local preferred lateral cycle direction
     */
    public static Vec3 computeGuardianLaserKeepLosStep(Vec3 guardianPos,
                                                       Vec3 targetPos,
                                                       double targetVx,
                                                       double targetVz,
                                                       boolean inWater,
                                                       boolean isChargingLaser,
                                                       boolean hasEyeLos,
                                                       int orbitDir) {
        // Works only in water and with both positions present; any other case returns the no-move
        // constant.
        if (!inWater || guardianPos == null || targetPos == null) return Vec3.f_82478_;

        double dx = targetPos.f_82479_ - guardianPos.f_82479_;
        double dz = targetPos.f_82481_ - guardianPos.f_82481_;
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Outside a 3 to 15 block horizontal ring there is no strafe; the lower bound also keeps
        // hDist well above zero for the divisions below.
        if (hDist < 3.0 || hDist > 15.0) return Vec3.f_82478_;

        // Unit vector from the guardian toward the target on the horizontal plane.
        double ux = dx / hDist;
        double uz = dz / hDist;

        double tSpeedSqr = targetVx * targetVx + targetVz * targetVz;
        // 0.0025 is a squared speed, so a target slower than 0.05 blocks per tick counts as
        // standing still.
        if (tSpeedSqr <= 0.0025) {
            // While charging without eye sight the guardian orbits instead: it takes the
            // perpendicular (-uz, ux) scaled to 0.18, with orbitDir 0 treated as +1. For ux=1,
            // uz=0 and side 1 this gives (0, 0, 0.18).
            if (isChargingLaser && !hasEyeLos) {
                int side = orbitDir >= 0 ? 1 : -1;
                return new Vec3(-uz * side * 0.18, 0.0, ux * side * 0.18);
            }
            return Vec3.f_82478_;
        }

        // Splits the target velocity into the part along the guardian-target line and the sideways
        // remainder; only the remainder is followed.
        double radial = targetVx * ux + targetVz * uz;
        double latVx = targetVx - radial * ux;
        double latVz = targetVz - radial * uz;
        double latSpeed = Math.sqrt(latVx * latVx + latVz * latVz);
        // A target moving straight toward or away has no lateral part, so the same orbit fallback
        // or no-move applies as above.
        if (latSpeed < 0.0001) {
            if (isChargingLaser && !hasEyeLos) {
                int side = orbitDir >= 0 ? 1 : -1;
                return new Vec3(-uz * side * 0.18, 0.0, ux * side * 0.18);
            }
            return Vec3.f_82478_;
        }

        // Rescales the lateral velocity to a fixed 0.14 length in the target's sideways direction.
        // For example, ux=1, uz=0 and velocity (0.1, 0.2) give lateral (0, 0.2), scale 0.7 and
        // step (0, 0, 0.14). orbitDir has no effect on this path.
        double scale = 0.14 / latSpeed;
        return new Vec3(latVx * scale, 0.0, latVz * scale);
    }

    /** Guardian Thorns-style turret posture against close melee targets in water. */
    public static boolean shouldGuardianHoldThornsPosture(double dist,
                                                          boolean targetUsingMelee,
                                                          boolean inWater) {
        // True only with the target closer than 3.4, the guardian in water and the target judged
        // to be using melee.
        return inWater && targetUsingMelee && dist < 3.4;
    }

    /** Lead-target leap for Slime/MagmaCube once they are grounded and in reposition distance. */
    public static Vec3 computeSlimeLeadJumpVector(Vec3 slimePos,
                                                  Vec3 targetPos,
                                                  double targetVx, double targetVz,
                                                  boolean onGround) {
        // Needs ground contact and both positions; an airborne slime or a missing input gets no
        // jump.
        if (!onGround || slimePos == null || targetPos == null) return Vec3.f_82478_;

        double dx = targetPos.f_82479_ - slimePos.f_82479_;
        double dz = targetPos.f_82481_ - slimePos.f_82481_;
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Jumps only between 2 and 12 blocks horizontally.
        if (hDist < 2.0 || hDist > 12.0) return Vec3.f_82478_;

        // Lead time grows by 1.8 ticks per block and caps at 18, which it reaches at 10 blocks; at
        // 5 blocks it is 9 ticks.
        double leadTicks = Math.min(18.0, hDist * 1.8);
        // Aims at where the target will be after leadTicks at its current horizontal velocity.
        double predDx = dx + targetVx * leadTicks;
        double predDz = dz + targetVz * leadTicks;
        double predDist = Math.sqrt(predDx * predDx + predDz * predDz);
        // A prediction that lands on the slime itself has no direction to normalize.
        if (predDist < 0.0001) return Vec3.f_82478_;

        // Gives a fixed 0.26 horizontal length toward the predicted point. For example, dx=5, dz=0
        // and velocity (0.1, 0) with 9 lead ticks give predDx 5.9 and a step of (0.26, 0, 0).
        double scale = 0.26 / predDist;
        return new Vec3(predDx * scale, 0.0, predDz * scale);
    }

    /**
     * Ghast post-fireball evasive vector.
     * Sign of `vy` follows `orbitDir` so the cyclic side flip also inverts the climb/descent.
     */
    public static Vec3 computeGhastPostShotEvasion(double toTargetUx, double toTargetUz,
                                                   boolean isChargingFireball, int ticksSinceCharge,
                                                   int orbitDir) {
        // Evades only in ticks 1 to 18 after a shot, and never while a new fireball charges.
        if (isChargingFireball || ticksSinceCharge < 1 || ticksSinceCharge > 18) return Vec3.f_82478_;

        // Side and vertical sign both come from orbitDir. Zero or positive moves to one side of
        // the target line with 0.12 up; negative moves to the other side with 0.10 down.
        int dir = orbitDir >= 0 ? 1 : -1;
        double vy = orbitDir >= 0 ? 0.12 : -0.10;

        return new Vec3(
                -toTargetUz * dir * 0.22,
                vy,
                toTargetUx * dir * 0.22
        );
    }

    /** Swarm anti-sweep weave vector so squad members spread sideways instead of clustering. */
    public static Vec3 computeSwarmAntiSweepOffset(double toTargetUx, double toTargetUz,
                                                   double dist,
                                                   int squadIndex, int squadSize) {
        // Needs a squad of two or more and a target 1.6 to 5.5 away, so solo mobs never weave.
        if (squadSize < 2 || dist < 1.6 || dist > 5.5) return Vec3.f_82478_;

        // Even indices weave to one side and odd indices to the other, and index mod 3 adds 45
        // percent steps to the size. Index 0 gets 0.28, 1 gets 0.406, 2 gets 0.532, and 3 wraps
        // back to 0.28 on the odd side.
        int side = (squadIndex & 1) == 0 ? 1 : -1;
        double mag = 0.28 * (1.0 + ((squadIndex % 3) * 0.45));
        return new Vec3(
                -toTargetUz * side * mag,
                0.0,
                toTargetUx * side * mag
        );
    }

    /** Phantom swoop abort condition against shield/bow-ready targets facing it. */
    public static boolean shouldPhantomAbortSwoop(double dist, double dyToTarget,
                                                  boolean targetBlockingOrAimingBow,
                                                  double targetFacingCos) {
        // True only if the target blocks or aims, faces the phantom with a cosine over 0.7, is 2.2
        // to 8.5 away, and is between 4.5 below and 0.5 above the phantom.
        return targetBlockingOrAimingBow
                && targetFacingCos > 0.7
                && dist >= 2.2
                && dist <= 8.5
                && dyToTarget >= -4.5
                && dyToTarget <= 0.5;
    }

    /** Phantom abort climb: sideways sidestep relative to the target plus an upward component. */
    public static Vec3 computePhantomAbortClimbVector(double toTargetUx, double toTargetUz, int orbitDir) {
        // Always returns a move: a 0.28 sidestep perpendicular to the target line plus a fixed
        // 0.26 climb, with the side chosen by orbitDir and 0 treated as positive.
        int side = orbitDir >= 0 ? 1 : -1;
        return new Vec3(
                -toTargetUz * side * 0.28,
                0.26,
                toTargetUx * side * 0.28
        );
    }

    /** MagmaCube fluid-rise vertical assist intensity. */
    public static double computeMagmaCubeFluidRiseVy(boolean isMagmaCube,
                                                     boolean inLavaOrWater,
                                                     double hDist) {
        // Gives a flat 0.16 upward speed to a magma cube in lava or water within 18 blocks
        // horizontally, and 0 otherwise.
        if (!isMagmaCube || !inLavaOrWater || hDist > 18.0) return 0.0;
        return 0.16;
    }

    /** Silverfish rally-wait trigger when hurt, alone at the target and with reinforcements nearby. */
    public static boolean shouldSilverfishPauseForSwarm(double hpRatio,
                                                        int engagedAlliesWithin4m,
                                                        int reinforcementsWithin12m,
                                                        double dist) {
        // Pauses only below 55 percent health, with no ally engaged near the target, at least one
        // reinforcement nearby, and the target 2.2 to 6.5 away.
        return hpRatio < 0.55
                && engagedAlliesWithin4m == 0
                && reinforcementsWithin12m >= 1
                && dist >= 2.2 && dist <= 6.5;
    }

    /** Ghast optimal altitude Y delta target (+up / -down). */
    public static double computeGhastOptimalAltitudeVy(double ghastY, double targetY, double hDist) {
        // Beyond 36 blocks horizontally, altitude is left alone.
        if (hDist > 36.0) return 0.0;

        // dy is the ghast's height above the target. The ghast climbs at 0.15 below 4, sinks at
        // 0.12 above 9.5 and holds in between, so dy 2 gives 0.15 and dy 12 gives -0.12.
        double dy = ghastY - targetY;
        if (dy < 4.0) return 0.15;
        if (dy > 9.5) return -0.12;
        return 0.0;
    }

    /** Elder guardian vantage hold at mid range while it has line of sight in water. */
    public static boolean shouldElderGuardianHoldChamberVantage(boolean isElderGuardian,
                                                                double dist,
                                                                boolean hasLineOfSight,
                                                                boolean inWater) {
        // Holds only for elder guardians in water, with line of sight, 4.5 to 12 away.
        return isElderGuardian
                && inWater
                && hasLineOfSight
                && dist >= 4.5
                && dist <= 12.0;
    }

    /**
     * Traversal gate for guardian lateral reposition.
     */
    public static boolean shouldGuardianApplyLateralStep(boolean inWater,
                                                         boolean noWallCollision,
                                                         boolean destInWater,
                                                         double stepLenSqr) {
        // The 0.0001 squared-length floor rejects near-zero steps, so a no-move result never
        // passes.
        return inWater && noWallCollision && destInWater && stepLenSqr > 0.0001;
    }

    /**
     * Blocks aerial vertical components that would passthrough ceiling/floor.
     */
    public static double clampAerialVerticalVelocity(double vy,
                                                     boolean ceilingBlocked,
                                                     boolean floorOrFluidBlocked) {
        // Each flag cancels motion only toward its own side: a blocked ceiling still allows
        // descent, and a blocked floor still allows climbing.
        if (ceilingBlocked && vy > 0.0) return 0.0;
        if (floorOrFluidBlocked && vy < 0.0) return 0.0;
        return vy;
    }

    /** Vex phase-ambush vector against swinging or parrying players. */
    public static Vec3 computeVexPhaseAmbushVector(double toTargetUx, double toTargetUz,
                                                   double targetFacingCos,
                                                   boolean targetBlockingOrSwinging,
                                                   double dist,
                                                   int sideDir) {
        // Needs a blocking or swinging target that faces the vex with a cosine over 0.55 and is
        // 1.5 to 6.5 away.
        if (!targetBlockingOrSwinging || targetFacingCos <= 0.55 || dist < 1.5 || dist > 6.5) {
            return Vec3.f_82478_;
        }
        // Mixes 0.22 toward the target, 0.26 sideways on the sideDir side and a 0.18 drop; for
        // ux=1, uz=0 and side 1 the result is (0.22, -0.18, 0.26).
        int side = sideDir >= 0 ? 1 : -1;
        double lx = -toTargetUz * side;
        double lz = toTargetUx * side;
        return new Vec3(
                toTargetUx * 0.22 + lx * 0.26,
                -0.18,
                toTargetUz * 0.22 + lz * 0.26
        );
    }

    /** Phantom pack swoop stagger: of up to four slots one is active, rotating every 20 ticks; others hold. */
    public static boolean shouldPhantomStaggerPackSwoop(int squadIndex, int squadSize, double hDist, long now) {
        // Solo phantoms, and targets outside 4 to 18 horizontal blocks, never cause a hold.
        if (squadSize <= 1 || hDist < 4.0 || hDist > 18.0) return false;

        // The slot count is min(4, squadSize), and floorMod keeps slots non-negative. Every slot
        // except the active one returns true (hold), and the active slot advances every 20 ticks.
        // With 3 members and now=45, activeSlot is 2, so only index 2 swoops.
        int slot = Math.floorMod(squadIndex, Math.min(4, squadSize));
        int activeSlot = Math.floorMod(now / 20L, Math.min(4, squadSize));
        return slot != activeSlot;
    }

    /** Shulker snap-close shell decision. */
    public static boolean shouldShulkerSnapCloseShell(double dist,
                                                      boolean targetAimingRanged,
                                                      boolean targetSprintingCloser,
                                                      float hpRatio) {
        // Checks in order: health under 30 percent within 12, then a sprinting approach inside
        // 4.2, then a ranged aim within 18; any match closes.
        if (hpRatio < 0.30f && dist < 12.0) return true;
        if (targetSprintingCloser && dist < 4.2) return true;
        return targetAimingRanged && dist <= 18.0;
    }

    /**
     * Reuses SWARM_CURSOR and sets all three coordinates before the lookup, so nothing carries
     * over from earlier uses. The cursor sits in the ghast's column, one block below the bottom of
     * its box, and the result is the negated m_76178_() of the fluid state there. tickCombat folds
     * it into floorBlocked.
     */
    private static boolean isFluidBelowGhast(Ghast ghast) {
        SWARM_CURSOR.m_122178_(
                ghast.m_146903_(),
                Mth.m_14107_(ghast.m_20191_().f_82289_ - 1.0),
                ghast.m_146907_()
        );
        return !ghast.m_9236_().m_6425_(SWARM_CURSOR).m_76178_();
    }

    // ==============================================================
    // Per-tick combat dispatch
    // ==============================================================

    public static void tickCombat(MobBrain brain, LivingEntity target, boolean los, long now) {
        // Runs once per combat tick for one mob. The branches are exclusive by class, and Guardian
        // is tested first, so an ElderGuardian is handled in the guardian branch. target is used
        // without a null test.
        Mob mob = brain.mob;
        // Skips the whole tick unless mob.m_6084_() is true.
        if (!mob.m_6084_()) return;

        if (mob instanceof Guardian) {
            Guardian guardian = (Guardian) mob;
            boolean inWater = guardian.m_20072_();
            double dist = Math.sqrt(guardian.m_20280_(target));
            
            // Melee if the target is not aiming a ranged weapon and does not hold one
            boolean targetUsingMelee = !(target instanceof Player p2 && MobBrain.aimingRanged(p2))
                    && !(target.m_21205_().m_41720_() instanceof ProjectileWeaponItem);

            // A close melee attacker in water makes the guardian hold. It runs
            // m_21573_().m_26573_() unless m_32855_() is true; that value is passed below as the
            // laser-charge flag. It then turns m_21563_ toward the target and returns before any
            // strafe.
            if (shouldGuardianHoldThornsPosture(dist, targetUsingMelee, inWater)) {
                if (!guardian.m_32855_()) {
                    guardian.m_21573_().m_26573_();
                }
                guardian.m_21563_().m_24960_(target, 30.0f, 30.0f);
                return;
            }
            // Elder guardians at vantage range get the same hold without returning, so the strafe
            // check below can still move them this tick.
            if (mob instanceof ElderGuardian && shouldElderGuardianHoldChamberVantage(true, dist, los, inWater)) {
                if (!guardian.m_32855_()) {
                    guardian.m_21573_().m_26573_();
                }
                guardian.m_21563_().m_24960_(target, 30.0f, 30.0f);
            }
            // Strafing needs sight or an active charge, water, and 10 ticks since lastLungeTick.
            if ((los || guardian.m_32855_()) && inWater && now - brain.lastLungeTick >= 10L) {
                // Laser keep-LOS strafe
                Vec3 dm = target.m_20184_();
                // Prefers the remembered target velocity in brain.memory; when both of its
                // components are exactly 0, the live m_20184_() values are used instead.
                double tvx = brain.memory.velX == 0.0 && brain.memory.velZ == 0.0 ? dm.f_82479_ : brain.memory.velX;
                double tvz = (brain.memory.velX == 0.0 && brain.memory.velZ == 0.0 ? dm.f_82481_ : brain.memory.velZ);
                Vec3 step = computeGuardianLaserKeepLosStep(guardian.m_20182_(), target.m_20182_(), tvx, tvz, true, guardian.m_32855_(), los, brain.circleDir);
                double stepLenSqr = step.m_82556_();
                if (stepLenSqr > 0.0001) {
                    // Collision is tested with the box shifted by twice the step. The fluid-tag
                    // check is sampled at 2.5 steps at the guardian's current block height, so the
                    // guardian commits only when a bit beyond the step passes both tests.
                    boolean noWall = guardian.m_9236_().m_45756_(guardian, guardian.m_20191_().m_82386_(step.f_82479_ * 2.0, 0.0, step.f_82481_ * 2.0));
                    // Ensure the destination is still in water!
                    SWARM_CURSOR.m_122178_(
                            Mth.m_14107_(guardian.m_20185_() + step.f_82479_ * 2.5),
                            Mth.m_14107_(guardian.m_20186_()),
                            Mth.m_14107_(guardian.m_20189_() + step.f_82481_ * 2.5)
                    );
                    boolean destInWater = guardian.m_9236_().m_6425_(SWARM_CURSOR).m_205070_(FluidTags.f_13131_);
                    
                    // On failure the orbit side flips and the step is recomputed once. The flip
                    // changes the result only in the orbit fallback (a still or purely radial
                    // target while charging without sight). circleDir stays flipped even if the
                    // retry also fails.
                    if (!shouldGuardianApplyLateralStep(inWater, noWall, destInWater, stepLenSqr)) {
                        // If blocked, reverse circle direction on the spot!
                        brain.circleDir = -brain.circleDir; 
                        // Re-calculate with new brain.circleDir
                        step = computeGuardianLaserKeepLosStep(guardian.m_20182_(), target.m_20182_(), tvx, tvz, true, guardian.m_32855_(), los, brain.circleDir);
                        stepLenSqr = step.m_82556_();
                        // When the retried step is near zero, the collision test is skipped and
                        // noWall is false, so the gate below rejects the step.
                        noWall = stepLenSqr > 0.0001 && guardian.m_9236_().m_45756_(guardian, guardian.m_20191_().m_82386_(step.f_82479_ * 2.0, 0.0, step.f_82481_ * 2.0));
                        SWARM_CURSOR.m_122178_(
                                Mth.m_14107_(guardian.m_20185_() + step.f_82479_ * 2.5),
                                Mth.m_14107_(guardian.m_20186_()),
                                Mth.m_14107_(guardian.m_20189_() + step.f_82481_ * 2.5)
                        );
                        destInWater = guardian.m_9236_().m_6425_(SWARM_CURSOR).m_205070_(FluidTags.f_13131_);
                    }
                    
                    if (shouldGuardianApplyLateralStep(inWater, noWall, destInWater, stepLenSqr)) {
                        // The impulse and the lastLungeTick stamp happen only when tryClaimImpulse
                        // grants this tick; a refused claim leaves the cooldown unchanged, so the
                        // next tick can retry.
                        if (brain.tryClaimImpulse(now)) {
                            Movement.impulse(guardian, step.f_82479_, 0.0, step.f_82481_);
                            brain.lastLungeTick = now;
                        }
                    }
                }
            }
        } else if (mob instanceof Slime) {
            // Magma cubes get the fluid-rise assist before the jump logic. It only raises vertical
            // speed to 0.16 and never lowers a faster rise: a current 0.05 becomes 0.16, and 0.2
            // stays.
            if (mob instanceof MagmaCube) {
                boolean inFluid = mob.m_20077_() || mob.m_20072_();
                double dx = target.m_20185_() - mob.m_20185_();
                double dz = target.m_20189_() - mob.m_20189_();
                double hDist = Math.sqrt(dx * dx + dz * dz);
                double vy = computeMagmaCubeFluidRiseVy(true, inFluid, hDist);
                if (vy > 0.0) {
                    Vec3 dm = mob.m_20184_();
                    if (dm.f_82480_ < vy) {
                        mob.m_20334_(dm.f_82479_, vy, dm.f_82481_);
                    }
                }
            }
            // Lead jumps need sight, the m_20096_() check and 24 ticks since lastLungeTick; target
            // velocity is chosen the same way as in the guardian branch.
            if (los && mob.m_20096_() && now - brain.lastLungeTick >= 24L) {
                Vec3 dm = target.m_20184_();
                double tvx = brain.memory.velX == 0.0 && brain.memory.velZ == 0.0 ? dm.f_82479_ : brain.memory.velX;
                double tvz = (brain.memory.velX == 0.0 && brain.memory.velZ == 0.0 ? dm.f_82481_ : brain.memory.velZ);
                Vec3 lead = computeSlimeLeadJumpVector(mob.m_20182_(), target.m_20182_(), tvx, tvz, true);
                if (lead.m_82556_() > 0.0001) {
                    // The lead vector is horizontal, so len is its 0.26 length. safeStep gets the
                    // unit direction, and the impulse adds 0.08 upward.
                    double len = Math.sqrt(lead.f_82479_ * lead.f_82479_ + lead.f_82481_ * lead.f_82481_);
                    if (len > 0.001) {
                        if (Movement.safeStep(mob, lead.f_82479_ / len, lead.f_82481_ / len)) {
                            if (brain.tryClaimImpulse(now)) {
                                Movement.impulse(mob, lead.f_82479_, 0.08, lead.f_82481_);
                                brain.lastLungeTick = now;
                            }
                        }
                    }
                }
            }
        } else if (mob instanceof Ghast) {
            Ghast ghast = (Ghast) mob;
            // While m_32756_() is true, the punish window is pushed 18 ticks ahead every tick and
            // nothing else runs, so the window effectively starts when charging stops.
            boolean charging = ghast.m_32756_();
            if (charging) {
                brain.punishUntil = now + 18L;
                return;
            }

            double dx = target.m_20185_() - ghast.m_20185_();
            double dz = target.m_20189_() - ghast.m_20189_();
            double hDist = Math.sqrt(dx * dx + dz * dz);

            // Inside the window, dodges are at least 12 ticks apart by lastBackstepTick. While the
            // window is open but the spacing has not elapsed, nothing happens, because the
            // altitude branch needs the window to be over.
            if (now < brain.punishUntil && now - brain.lastBackstepTick >= 12L) {
                if (hDist > 0.001) {
                    // Recovers the ticks since the last charging tick. With punishUntil = T + 18,
                    // tick T+1 gives 19 - 17 = 2 and T+17 gives 18. The clamp keeps the value in
                    // the helper's 1 to 18 range, so the helper always returns a move here.
                    int ticksSinceCharge = (int) Math.max(1L, Math.min(18L, 19L - (brain.punishUntil - now)));
                    Vec3 evade = computeGhastPostShotEvasion(dx / hDist, dz / hDist, false, ticksSinceCharge, brain.circleDir);
                    if (evade.m_82556_() > 0.0001) {
                        // Clearance is checked with the box moved by twice the evasion, vertical
                        // part included.
                        boolean clear = ghast.m_9236_().m_45756_(ghast, ghast.m_20191_().m_82386_(evade.f_82479_ * 2.0, evade.f_82480_ * 2.0, evade.f_82481_ * 2.0));
                        if (clear) {
                            if (brain.tryClaimImpulse(now)) {
                                Movement.impulse(ghast, evade.f_82479_, evade.f_82480_, evade.f_82481_);
                                // After a dodge, circleDir flips, so the next dodge goes to the
                                // other side with climb and sink swapped.
                                brain.lastBackstepTick = now;
                                
                                // Post-impulse side-cycling!
                                brain.circleDir = -brain.circleDir;
                            }
                        }
                    }
                }
            } else if (now >= brain.punishUntil) {
                // High-altitude optimal vertical Y tracking
                double vy = computeGhastOptimalAltitudeVy(ghast.m_20186_(), target.m_20186_(), hDist);
                // Vertical clearance is probed at twice vy, only in the direction of motion;
                // descent is also blocked when isFluidBelowGhast reports fluid below.
                if (Math.abs(vy) > 0.001) {
                    boolean ceilingBlocked = vy > 0.0 && !ghast.m_9236_().m_45756_(ghast, ghast.m_20191_().m_82386_(0.0, vy * 2.0, 0.0));
                    boolean floorBlocked = vy < 0.0 && (!ghast.m_9236_().m_45756_(ghast, ghast.m_20191_().m_82386_(0.0, vy * 2.0, 0.0)) || isFluidBelowGhast(ghast));

                    vy = clampAerialVerticalVelocity(vy, ceilingBlocked, floorBlocked);
                    if (Math.abs(vy) > 0.001) {
                        Vec3 dm = ghast.m_20184_();
                        // Adds half of vy to the current vertical speed (0.075 climbing, -0.06
                        // sinking) through Mth.m_14008_ with -0.25 and 0.25, so the change builds
                        // up over several ticks.
                        ghast.m_20334_(dm.f_82479_, Mth.m_14008_(dm.f_82480_ + vy * 0.5, -0.25, 0.25), dm.f_82481_);
                    }
                }
            }
        } else if (mob instanceof Silverfish || mob instanceof Endermite) {
            double dx = target.m_20185_() - mob.m_20185_();
            double dz = target.m_20189_() - mob.m_20189_();
            double hDist = Math.sqrt(dx * dx + dz * dz);

            // The rally check needs a squad of at least two and a target more than 0.1 away
            // horizontally, which also guards the divisions by hDist below.
            if (brain.squad != null && brain.squad.size() >= 2 && hDist > 0.1) {
                int engagedAlliesWithin4m = 0;
                int reinforcementsWithin12m = 0;
                int n = brain.squad.members.size();
                for (int i = 0; i < n; i++) {
                    MobBrain ally = brain.squad.members.get(i);
                    // Skips itself, removed brains, and allies whose mob fails m_6084_().
                    if (ally == brain || ally.removed || !ally.mob.m_6084_()) {
                        continue;
                    }
                    // 16 and 144 are compared as squared distances (4 and 12 blocks). An ally near
                    // the target counts as engaged and is never also counted as a reinforcement.
                    // The 12-block test measures from this mob, not from the target.
                    if (ally.mob.m_20280_(target) <= 16.0) {
                        engagedAlliesWithin4m++;
                    } else if (ally.mob.m_20280_(mob) <= 144.0) {
                        reinforcementsWithin12m++;
                    }
                }
                
                // Max health is floored at 1, so the ratio never divides by zero.
                double hpRatio = mob.m_21223_() / Math.max(1.0f, mob.m_21233_());

                if (shouldSilverfishPauseForSwarm(hpRatio, engagedAlliesWithin4m, reinforcementsWithin12m, hDist)) {
                    // The back-off needs the target under 3.6, ground contact and 20 ticks since
                    // lastBackstepTick; otherwise a paused mob still falls through to the weave
                    // below.
                    if (hDist < 3.6 && mob.m_20096_() && now - brain.lastBackstepTick >= 20L) {
                        // Back off diagonally while waiting for reinforcements
                        double awayX = -dx / hDist;
                        double awayZ = -dz / hDist;
                        // Adds a 0.45 sideways part to the unit away vector and renormalizes. Away
                        // (1, 0) with circleDir 1 gives (1, 0.45), length about 1.097, and an
                        // impulse near (0.219, 0.08, 0.098).
                        double latX = -awayZ * brain.circleDir * 0.45;
                        double latZ = awayX * brain.circleDir * 0.45;
                        double sx = awayX + latX;
                        double sz = awayZ + latZ;
                        double sLen = Math.sqrt(sx * sx + sz * sz);
                        if (sLen > 0.001) {
                            if (Movement.safeStep(mob, sx / sLen, sz / sLen)) {
                                if (brain.tryClaimImpulse(now)) {
                                    Movement.impulse(mob, sx / sLen * 0.24, 0.08, sz / sLen * 0.24);
                                    brain.lastBackstepTick = now;
                                    
                                    // Post-weave move side-cycling
                                    brain.circleDir = -brain.circleDir;
                                    // Returning skips the weave lunge on a tick that already
                                    // backed off.
                                    return;
                                }
                            }
                        }
                    }
                }
            }

            // Weave lunges need sight, footing, 1.6 to 5.5 blocks and 16 ticks since
            // lastLungeTick; with no squad the size is 1, so the helper returns no move.
            if (los && mob.m_20096_() && hDist >= 1.6 && hDist <= 5.5 && now - brain.lastLungeTick >= 16L) {
                int sqSize = brain.squad != null ? brain.squad.size() : 1;
                double ux = dx / hDist;
                double uz = dz / hDist;
                Vec3 weave = computeSwarmAntiSweepOffset(ux, uz, hDist, brain.squadIndex, sqSize);
                if (weave.m_82556_() > 0.0001) {
                    double wLen = Math.sqrt(weave.f_82479_ * weave.f_82479_ + weave.f_82481_ * weave.f_82481_);
                    if (wLen > 0.001) {
                        if (Movement.safeStep(mob, weave.f_82479_ / wLen, weave.f_82481_ / wLen)) {
                            if (brain.tryClaimImpulse(now)) {
                                // The sideways weave gets 0.14 toward the target and 0.08 upward
                                // added, so members close in while spreading; index 1, for
                                // example, weaves 0.406 to the odd side.
                                Movement.impulse(mob, weave.f_82479_ + ux * 0.14, 0.08, weave.f_82481_ + uz * 0.14);
                                brain.lastLungeTick = now;
                            }
                        }
                    }
                }
            }
        } else if (mob instanceof Phantom) {
            Phantom phantom = (Phantom) mob;
            // Abort checks need sight, the phantom out of water per m_20072_(), and 20 ticks since
            // lastBackstepTick.
            if (los && !phantom.m_20072_() && now - brain.lastBackstepTick >= 20L) {
                double dx = target.m_20185_() - phantom.m_20185_();
                double dy = target.m_20186_() - phantom.m_20186_();
                double dz = target.m_20189_() - phantom.m_20189_();
                double hDist = Math.sqrt(dx * dx + dz * dz);
                double dist = Math.sqrt(phantom.m_20280_(target));
                // Shield use counts only when Cfg.shieldAware is set; a player aiming ranged
                // counts regardless.
                boolean aiming = (Cfg.shieldAware && target.m_21254_()) || (target instanceof Player p3 && MobBrain.aimingRanged(p3));
                
                double facing = AIUtil.facing(target, phantom);

                int sqSize = brain.squad != null ? brain.squad.size() : 1;
                // Pack staggering holds members back only when the target is more than 1 block
                // below the phantom.
                boolean staggerHold = dy < -1.0 && shouldPhantomStaggerPackSwoop(brain.squadIndex, sqSize, hDist, now);

                if (hDist > 0.001 && (shouldPhantomAbortSwoop(dist, dy, aiming, facing) || staggerHold)) {
                    // Climbs toward the circleDir side first and tries the mirror side if that
                    // shifted box is blocked; if both are blocked, nothing happens.
                    Vec3 climb = computePhantomAbortClimbVector(dx / hDist, dz / hDist, brain.circleDir);
                    boolean clear = phantom.m_9236_().m_45756_(phantom, phantom.m_20191_().m_82386_(climb.f_82479_ * 2.0, climb.f_82480_ * 2.0, climb.f_82481_ * 2.0));
                    if (!clear) {
                        climb = computePhantomAbortClimbVector(dx / hDist, dz / hDist, -brain.circleDir);
                        clear = phantom.m_9236_().m_45756_(phantom, phantom.m_20191_().m_82386_(climb.f_82479_ * 2.0, climb.f_82480_ * 2.0, climb.f_82481_ * 2.0));
                    }
                    
                    if (clear) {
                        if (brain.tryClaimImpulse(now)) {
                            Movement.impulse(phantom, climb.f_82479_, climb.f_82480_, climb.f_82481_);
                            // After a climb, circleDir flips for the next move.
                            brain.lastBackstepTick = now;
                            
                            // Post-climb side-cycling
                            brain.circleDir = -brain.circleDir;
                        }
                    }
                }
            }
        } else if (mob instanceof Vex) {
            Vex vex = (Vex) mob;
            // Ambushes only while m_34028_() is true and 18 ticks have passed since lastLungeTick.
            if (vex.m_34028_() && now - brain.lastLungeTick >= 18L) {
                double dx = target.m_20185_() - vex.m_20185_();
                double dz = target.m_20189_() - vex.m_20189_();
                double hDist = Math.sqrt(dx * dx + dz * dz);
                double dist = Math.sqrt(vex.m_20280_(target));
                // Counts the target's f_20911_ as swinging; blocking counts only with
                // Cfg.shieldAware.
                boolean swingingOrBlocking = (Cfg.shieldAware && target.m_21254_()) || target.f_20911_;
                double facing = AIUtil.facing(target, vex);

                if (hDist > 0.001) {
                    Vec3 phase = computeVexPhaseAmbushVector(dx / hDist, dz / hDist, facing, swingingOrBlocking, dist, brain.circleDir);
                    if (phase.m_82556_() > 0.0001) {
                        // When granted, the impulse carries the full phase vector, including its
                        // downward part, and circleDir flips for the next ambush.
                        if (brain.tryClaimImpulse(now)) {
                            Movement.impulse(vex, phase.f_82479_, phase.f_82480_, phase.f_82481_);
                            brain.lastLungeTick = now;
                            
                            // Post-phase offset side-cycling
                            brain.circleDir = -brain.circleDir;
                        }
                    }
                }
            }
        } else if (mob instanceof Shulker) {
            Shulker shulker = (Shulker) mob;
            double dist = Math.sqrt(shulker.m_20280_(target));
            // Aiming needs a player facing the shulker with a cosine over 0.8; sprinting closer
            // needs m_20142_() and a cosine over 0.65.
            boolean aimingRanged = target instanceof Player p4 && MobBrain.aimingRanged(p4) && AIUtil.facing(p4, shulker) > 0.8;
            boolean sprintingCloser = target.m_20142_() && AIUtil.facing(target, shulker) > 0.65;
            float hpRatio = shulker.m_21223_() / Math.max(1.0f, shulker.m_21233_());
            
            // Time-sliced close window (35 of every 60 ticks), offset per brain id
            int staggerSlot = (int) ((now + brain.id * 7L) % 60L);
            // staggerSlot spreads shulkers over a 60-tick cycle by id: id 3 at now 100 gives (100
            // + 21) mod 60 = 1, inside the 35-tick window. A sprinting approach bypasses the
            // window.
            boolean inCloseWindow = sprintingCloser || staggerSlot < 35;

            // Outside the window, the helper is not consulted.
            boolean snapClose = inCloseWindow && shouldShulkerSnapCloseShell(dist, aimingRanged, sprintingCloser, hpRatio);
            // A snap close calls m_25355_ with the LOOK flag and stamps lastBackstepTick. Any
            // other tick calls m_25374_ with the same flag, so the flag is set back every tick the
            // decision is false.
            if (snapClose) {
                shulker.f_21345_.m_25355_(Goal.Flag.LOOK);
                brain.lastBackstepTick = now;
            } else {
                shulker.f_21345_.m_25374_(Goal.Flag.LOOK);
            }
        }
    }
}
