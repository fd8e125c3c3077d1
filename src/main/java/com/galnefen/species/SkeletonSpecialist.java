/*
 * Static tactics for skeleton mobs driven by a MobBrain: when to draw, hold or release a bow, how
 * to back off, strafe, swim or leap, and how to score targets. Small pure predicates and vector
 * helpers take plain numbers and return decisions or step vectors. The per-tick handlers read the
 * mob and target, call those helpers, and write results back into brain fields such as circleDir,
 * nextShadeShotTick, kiteCooldownUntil and the last-impulse ticks. tickCombat routes RANGED brains
 * to the archer routine and MELEE brains to the duelist routine, while tickTacticalRanged and
 * tickShadeSniper serve specific tactics. Block cursors and ArrayList buffers are static and
 * reused by every call, so calls must not overlap, for example from several threads.
 */
package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class SkeletonSpecialist {
    private SkeletonSpecialist() {}

    // a stray prefers a nearby target it has not slowed yet
    public static double strayUntaggedTargetBonus(boolean isStray, boolean currentTargetSlowed,
                                                   boolean candidateSlowed, double dist) {
        // Written as !(dist > 14.0), so a distance of exactly 14 qualifies, and so does NaN.
        // Example: a stray whose current target is slowed sees an unslowed candidate at 10 blocks
        // and gets +2.2; at 14.5 blocks it gets 0.
        if (isStray && currentTargetSlowed && !candidateSlowed && !(dist > 14.0)) {
            return 2.2;
        }
        return 0.0;
    }

    // abort the bow draw when the target closes in, unless a melee ally screens
    public static boolean shouldAbortBowDrawForKite(double distToTarget, boolean isUsingBow,
                                                    boolean targetBlocking, boolean hasMeleeFrontline) {
        if (!isUsingBow) {
            return false;
        }
        // Under 2.1 blocks the draw is always aborted, even with a melee frontline, so the screen
        // check only matters from 2.1 blocks out.
        if (distToTarget < 2.1) {
            return true;
        }
        if (hasMeleeFrontline) {
            return false;
        }
        // Example: at 4.0 blocks a blocking target forces an abort (4.0 < 4.2), while a
        // non-blocking one does not (4.0 >= 3.6).
        double abortDist = targetBlocking ? 4.2 : 3.6;
        return distToTarget < abortDist;
    }

    // keep drawing until the minimum tick, longer while a facing target blocks
    public static boolean shouldHoldArrowRelease(int bowUseTicks, int squadIndex, int squadSize,
                                                  boolean targetBlocking, double targetFacingCos) {
        // Checked first, so a blocking target that has turned away gets an arrow from 18 ticks on,
        // before the usual 20-tick minimum.
        if (shouldSkeletonReleaseOnCrossfireAngle(targetBlocking, targetFacingCos, bowUseTicks)) {
            return false;
        }

        // odd squad slots release later to stagger volleys
        int stagger = squadSize >= 2 ? (squadIndex & 1) * 8 : 0;
        // Example: in a squad of 3, index 1 gets stagger 8 and releases from tick 28, index 2 gets
        // 0 and releases from 20; a lone archer always uses 20.
        int minReleaseTick = 20 + stagger;

        if (bowUseTicks < minReleaseTick) return true;

        // A blocking target facing us gets a longer hold. With stagger 8 and cos 0.8 the cap is 34
        // + 4 = 38 ticks; with cos 0.7 it is 28 + 6 = 34. Below cos 0.65 the arrow goes at the
        // minimum tick.
        if (targetBlocking && targetFacingCos >= 0.65) {
            int maxHoldTick = 34 + (stagger >> 1);
            if (targetFacingCos > 0.78) {
                return bowUseTicks < maxHoldTick;
            }
            return bowUseTicks < minReleaseTick + 6;
        }

        return false;
    }

    // crossfire vuln: 18+ tick bow draw + blocking target turned away
    public static boolean shouldSkeletonReleaseOnCrossfireAngle(boolean targetBlocking,
                                                                 double targetFacingCos,
                                                                 int bowUseTicks) {
        // A cos at or below 0.1 means the target faces sideways or away. The 18-tick floor sits
        // below the 20-tick minimum used by shouldHoldArrowRelease.
        return targetBlocking && targetFacingCos <= 0.1 && bowUseTicks >= 18;
    }

    // swim step toward the target with an upward push while submerged
    public static Vec3 computeSubmergedSkeletonEscapeStep(double toTargetUx, double toTargetUz,
                                                          boolean skeletonInWater, double dist) {
        // Gives a zero vector whenever drawing is still allowed, so callers can test the squared
        // length and skip the impulse.
        if (!shouldSuppressSubmergedBowDraw(skeletonInWater, dist)) {
            return Vec3.f_82478_;
        }
        // Given a unit direction, the step moves 0.14 horizontally plus 0.16 upward, so the mob
        // rises while it closes in.
        return new Vec3(toTargetUx * 0.14, 0.16, toTargetUz * 0.14);
    }

    // no bow draw while submerged unless the target is close
    public static boolean shouldSuppressSubmergedBowDraw(boolean skeletonInWater, double dist) {

        // Inclusive at the edge: at exactly 4.2 blocks, drawing in water is allowed.
        return skeletonInWater && dist > 4.2;
    }

    // target-score bonus for targets standing at least two blocks higher
    public static double pillarTargetBonus(double targetDy, boolean targetOnGround) {
        if (targetDy < 2.0) return 0.0;
        double base = targetOnGround ? 6.0 : 3.5;
        // Example: 3 blocks up and grounded gives 6 + 0.75 = 6.75; 10 blocks up and airborne gives
        // 3.5 + min(4, 6) = 7.5. The extra term stops growing from 7.33 blocks up.
        return base + Math.min(4.0, (targetDy - 2.0) * 0.75);
    }

    // high-ground hold: the same vantage rule as the pillager's
    public static boolean shouldSkeletonHoldHighGroundVantage(double mobY, double targetY,
                                                              double dist, boolean los) {
        // Pure delegation, so any change to the pillager rule also changes skeleton behaviour.
        return IllagerSpecialist.shouldPillagerHoldElevatedVantage(mobY, targetY, dist, los);
    }

    // start drawing shortly after losing sight so the shot is ready when the target reappears
    public static boolean shouldPreDrawForCornerExit(boolean hasLineOfSight,
                                                     long ticksSinceLostLos,
                                                     double dist,
                                                     boolean holdingBow) {
        // All bounds are inclusive: the draw may start 1 to 45 ticks after sight is lost, at 4 to
        // 16 blocks.
        return !hasLineOfSight
                && holdingBow
                && ticksSinceLostLos >= 1L
                && ticksSinceLostLos <= 45L
                && dist >= 4.0
                && dist <= 16.0;
    }

    /**
     * Leads the last known position by the stored velocity. Example: 10 ticks lost gives a lead of
     * 4 ticks, so velX 0.3 shifts aim 1.2 blocks. Two ticks gives max(2, 0.8) = 2, and 40 ticks
     * caps at 12. Each horizontal offset is clamped to ±2.2, and the middle component is raised by
     * 1.
     */
    public static Vec3 computeCornerExitAimPoint(Vec3 lastKnownPos, double velX, double velZ,
                                                 long ticksSinceLostLos) {
        double leadTicks = Math.min(12.0, Math.max(2.0, ticksSinceLostLos * 0.4));
        double ox = Math.max(-2.2, Math.min(2.2, velX * leadTicks));
        double oz = Math.max(-2.2, Math.min(2.2, velZ * leadTicks));
        return new Vec3(lastKnownPos.f_82479_ + ox, lastKnownPos.f_82480_ + 1.0, lastKnownPos.f_82481_ + oz);
    }

    /**
     * Example: a stray with a slowed target, not kiting, wants 13.5 blocks. Kiting at 5 blocks it
     * wants max(11.5, 9.5) = 11.5. An ordinary skeleton kiting at 8 blocks wants max(9.5, 12.5) =
     * 12.5.
     */
    public static double optimalFiringDistance(boolean isStray, boolean targetSlowed,
                                               boolean kiting, double currentDist) {
        double baseOpt = (isStray && targetSlowed) ? 13.5 : 11.0;
        if (kiting) {
            double minKite = (isStray && targetSlowed) ? 11.5 : 9.5;
            return Math.max(minKite, currentDist + 4.5);
        }
        return baseOpt;
    }

    /**
     * Two-dimensional test on x and z only: is the ally inside a corridor of half-width
     * safetyRadius along the segment from shooter to target?
     */
    public static boolean isAllyBlockingLineOfFire(double shooterX, double shooterZ,
                                                    double targetX, double targetZ,
                                                    double allyX, double allyZ,
                                                    double safetyRadius) {
        double dx = targetX - shooterX;
        double dz = targetZ - shooterZ;
        double targetDist = Math.sqrt(dx * dx + dz * dz);

        // With the shooter nearly on top of the target, no ally can count as in between.
        if (targetDist < 1.2) return false;

        double ux = dx / targetDist;
        double uz = dz / targetDist;
        double ax = allyX - shooterX;
        double az = allyZ - shooterZ;

        // The direction is a unit vector, so this dot product is the ally's distance along the
        // firing line.
        double projDist = ax * ux + az * uz;

        // Only allies more than 0.6 past the shooter and more than 0.5 short of the target count,
        // so someone standing beside the shooter or at the target does not block.
        if (projDist <= 0.6 || projDist >= targetDist - 0.5) {
            return false;
        }

        // The cross product with the unit direction is the ally's perpendicular distance from the
        // line. Example: shooter (0,0), target (10,0), ally (5,0.5) gives projection 5 and
        // perpendicular 0.5, which blocks at radius 0.85.
        double perpDist = Math.abs(ax * uz - az * ux);
        return perpDist < safetyRadius;
    }

    // +1 or -1 strafe direction to clear the ally
    public static int computeFriendlyFireStrafeDir(double shooterX, double shooterZ,
                                                    double targetX, double targetZ,
                                                    double allyX, double allyZ) {
        double dx = targetX - shooterX;
        double dz = targetZ - shooterZ;
        double ax = allyX - shooterX;
        double az = allyZ - shooterZ;
        // pick strafe direction that pushes us perpendicular away from ally side
        double cross = dx * az - dz * ax;
        // The sign of the cross product says which side of the line the ally is on. Example:
        // target (10,0), ally (5,1) gives 10 * 1 - 0 * 5 = 10, so -1. An ally exactly on the line
        // gives 0 and also -1.
        return cross >= 0.0 ? -1 : 1;
    }

    public static boolean shouldWitherSkeletonDecaySkirmish(boolean targetHasWitherEffect,
                                                            boolean targetVulnerable,
                                                            double witherSkelHpRatio,
                                                            double dist) {
        // All four must hold: the target is withered, not vulnerable, this mob is under 55%
        // health, and the target is within 5.5 blocks.
        return targetHasWitherEffect
                && !targetVulnerable
                && witherSkelHpRatio < 0.55
                && dist < 5.5;
    }

    // step around a raised shield that faces us
    public static Vec3 computeWitherSkeletonShieldWrapStep(double toTargetUx, double toTargetUz,
                                                           boolean targetBlocking,
                                                           double targetFacingCos,
                                                           double dist,
                                                           int circleDir) {
        // Only a shield facing us (cos above 0.45) triggers the wrap; a shield turned aside
        // returns zero.
        if (!targetBlocking || targetFacingCos <= 0.45) {
            return Vec3.f_82478_;
        }
        // Works in a 1.6 to 3.8 block band; outside it the step is zero.
        if (dist < 1.6 || dist > 3.8) {
            return Vec3.f_82478_;
        }
        // Only the sign of circleDir is used, and 0 is treated as +1.
        int dir = circleDir != 0 ? (circleDir > 0 ? 1 : -1) : 1;
        // (-uz, ux) is the direction rotated a quarter turn, flipped by dir. Example: ux = 1, uz =
        // 0, dir = 1 gives (0.16, 0, 0.3), mostly sideways with a small forward part.
        double latX = -toTargetUz * dir;
        double latZ = toTargetUx * dir;
        return new Vec3(toTargetUx * 0.16 + latX * 0.3, 0.0, toTargetUz * 0.16 + latZ * 0.3);
    }

    // ceiling clearance (in blocks) at or below which a lob is not possible
    private static final double MIN_CEILING_CLEARANCE = 3.2;
    // max distance at which the flat shot is preferred under a low ceiling
    private static final double ARC_OVER_ALLY_MAX_DIST = 18.0;

    public static boolean shouldPreferFlatArcUnderLowCeiling(double ceilingClearanceBlocks,
                                                              double horizDist) {
        // Both limits are inclusive. Example: clearance 3.0 at 10 blocks prefers the flat shot;
        // clearance 6 or distance 20 does not.
        return ceilingClearanceBlocks <= MIN_CEILING_CLEARANCE
                && horizDist <= ARC_OVER_ALLY_MAX_DIST;
    }

    // tall wither skeleton stuck in front of a target hiding under a low ceiling
    public static boolean shouldWitherSkeletonCounterLowBarCheese(double mobBbHeight,
                                                                  double targetCeilingClearance,
                                                                  double hDist,
                                                                  boolean navDone) {
        // Example: a 2.4-tall mob at 3 blocks, with 2.0 blocks of target headroom and finished
        // navigation, qualifies; at 1.2 or 4.6 blocks it does not.
        return mobBbHeight > 2.1
                && targetCeilingClearance <= 2.15
                && hDist >= 1.3 && hDist <= 4.5
                && navDone;
    }

    // reusable cursor to avoid allocation when sampling ceiling clearance every tick
    private static final BlockPos.MutableBlockPos SKEL_CURSOR = new BlockPos.MutableBlockPos();

    // blocks of free headroom above the position, 6 if the first five are clear
    public static double measureCeilingClearance(Level level, double x, double y, double z) {
        int bx = Mth.m_14107_(x);
        // y is nudged up by 0.1 before conversion, so a position a hair below a block boundary
        // still counts from the block it stands in.
        int by = Mth.m_14107_(y + 0.1);
        int bz = Mth.m_14107_(z);
        // Tests blocks 1 to 5 above and returns the offset of the first one that fails the check.
        // A roof right above the base block gives 1, one two up gives 2.
        for (int dy = 1; dy <= 5; dy++) {
            SKEL_CURSOR.m_122178_(bx, by + dy, bz);
            if (!level.m_8055_(SKEL_CURSOR).m_60812_(level, SKEL_CURSOR).m_83281_()) {
                return dy;
            }
        }
        return 6.0;
    }

    // bow handling for the KITE, HOLD and REPOSITION tactics; true when it took over this tick
    public static boolean tickTacticalRanged(MobBrain b, LivingEntity target, Tactic running, long now) {
        // Returns false for non-skeletons and non-RANGED brains, so the caller keeps its own
        // handling.
        if (!(b.mob instanceof AbstractSkeleton skel) || b.style != CombatStyle.RANGED) return false;
        // d2 is treated as a squared distance (its square root becomes hDist below), so the limits
        // are squares: 14.44 = 3.8², 16 = 4², 20.25 = 4.5², 256 = 16².
        double d2 = skel.m_20280_(target);

        // KITE only drops an active draw within 3.8 blocks and always returns false, so movement
        // is left to other code.
        if (running == Tactic.KITE) {
            if (d2 < 14.44) {
                if (skel.m_6117_()) skel.m_5810_();
            }
            return false;
        }

        // HOLD needs 4 to 16 blocks, the m_148306_ check on the target, and a bow in hand;
        // otherwise control falls through to the REPOSITION test.
        if (running == Tactic.HOLD
                && d2 >= 16.0 && d2 <= 256.0
                && skel.m_21574_().m_148306_(target)
                && skel.m_21093_(s -> s.m_41720_() instanceof BowItem)) {

            skel.m_21573_().m_26573_();
            skel.m_21566_().m_24988_(0.0F, 0.0F);
            skel.m_21563_().m_24960_(target, 30.0F, 30.0F);
            skel.m_5618_(Mth.m_14094_(skel.f_20883_, skel.f_20885_, 18.0F));

            // Before a draw has begun, it starts only once nextShadeShotTick has passed. Returning
            // true either way keeps other handlers from acting this tick.
            if (!skel.m_6117_()) {
                if (now >= b.nextShadeShotTick) {
                    var hand = net.minecraft.world.entity.projectile.ProjectileUtil.getWeaponHoldingHand(skel, item -> item instanceof BowItem);
                    skel.m_6672_(hand);
                }
                return true;
            }

            int useTicks = skel.m_21252_();
            double facingCos = AIUtil.facing(target, skel);
            boolean blocking = Cfg.shieldAware && target.m_21254_();
            int squadSize = b.squad != null ? b.squad.size() : 1;

            // Releases only once both the hold rule allows it and 20 ticks have passed; until then
            // it keeps control.
            if (shouldHoldArrowRelease(useTicks, b.squadIndex, squadSize, blocking, facingCos) || useTicks < 20) {
                return true;
            }

            skel.m_21391_(target, 30.0F, 30.0F);
            skel.m_5810_();
            skel.m_6504_(target, BowItem.m_40661_(useTicks));
            // After a shot, kiting is held off for 20 ticks and the next draw waits 20 ticks on
            // HARD, 40 otherwise. This is the same field tickShadeSniper uses.
            b.kiteCooldownUntil = now + 20L;
            b.nextShadeShotTick = now + (skel.m_9236_().m_46791_() == Difficulty.HARD ? 20L : 40L);
            return true;
        }

        // REPOSITION acts from 4.5 to 16 blocks. checkAndEvadeFriendlyFire may already have
        // changed circleDir before the strafe below reads it.
        if (running == Tactic.REPOSITION && d2 >= 20.25 && d2 <= 256.0 && skel.m_21574_().m_148306_(target)
                && skel.m_21093_(s -> s.m_41720_() instanceof BowItem)) {

            double facingCos = AIUtil.facing(target, skel);
            boolean blocking = Cfg.shieldAware && target.m_21254_();
            boolean friendlyFireBlocked = checkAndEvadeFriendlyFire(b, target);
            int squadSize = b.squad != null ? b.squad.size() : 1;

            // A draw starts or continues when the target blocks, an ally is in the line, 6 ticks
            // are already drawn, or no squad archer shares this angle. A clustered archer with a
            // clear line does not draw.
            if (blocking || friendlyFireBlocked || skel.m_21252_() >= 6 || !isClusteredWithSquadArcher(b, target)) {
                if (!skel.m_6117_()) {
                    var hand = net.minecraft.world.entity.projectile.ProjectileUtil.getWeaponHoldingHand(skel, item -> item instanceof BowItem);
                    skel.m_6672_(hand);
                }

                int useTicks = skel.m_21252_();
                double hDist = Math.sqrt(d2);
                // Lobbing needs the config flag, at least 5 blocks, and no preference for a flat
                // shot. Example: clearance 6 at 10 blocks can lob; clearance 3 at 10 blocks
                // cannot.
                boolean canLobOverAlly = Cfg.arcOverAllies
                        && d2 >= 25.0
                        && !shouldPreferFlatArcUnderLowCeiling(measureCeilingClearance(skel.m_9236_(),
                        skel.m_20185_(), skel.m_20186_(), skel.m_20189_()), hDist);
                // With an ally in the way, the draw is held up to 22 ticks if lobbing is possible,
                // else 34.
                int maxFriendlyHold = canLobOverAlly ? 22 : 34;
                boolean holdFriendly = friendlyFireBlocked && useTicks < maxFriendlyHold;
                if (holdFriendly || (!friendlyFireBlocked
                        && shouldHoldArrowRelease(useTicks, b.squadIndex, squadSize, blocking, facingCos))) {
                    skel.m_21573_().m_26573_();
                    double ux = (target.m_20185_() - skel.m_20185_()) / Math.max(0.1, hDist);
                    double uz = (target.m_20189_() - skel.m_20189_()) / Math.max(0.1, hDist);
                    // If the sideways step is unsafe, circleDir flips so the strafe set just below
                    // heads the other way this same tick.
                    if (!Movement.safeStep(skel, -uz * b.circleDir, ux * b.circleDir)) {
                        b.circleDir = -b.circleDir;
                    }
                    // The forward input backs off under 6.5 blocks (42.25), closes in beyond 12
                    // (144), and is zero in between.
                    float fwd = d2 < 42.25 ? -0.35F : (d2 > 144.0 ? 0.25F : 0.0F);
                    skel.m_21566_().m_24988_(fwd, 0.75F * b.circleDir);
                    skel.m_21563_().m_24960_(target, 30.0F, 30.0F);
                    skel.m_5618_(Mth.m_14094_(skel.f_20883_, skel.f_20885_, 18.0F));
                    return true;
                }

                // Blocked with no lob: flip the strafe side, drop the draw and sidestep rather
                // than shoot through the ally.
                if (friendlyFireBlocked && !canLobOverAlly) {
                    b.circleDir = -b.circleDir;
                    skel.m_5810_();
                    skel.m_21566_().m_24988_(0.0F, 0.75F * b.circleDir);
                    return true;
                }

                // Fires from 18 ticks, sets a 25-tick kite cooldown and switches to ENGAGE. Under
                // 18 ticks, control falls through to return false.
                if (useTicks >= 18) {
                    skel.m_21391_(target, 30.0F, 30.0F);
                    skel.m_5810_();
                    skel.m_6504_(target, BowItem.m_40661_(useTicks));
                    b.kiteCooldownUntil = now + 25L;
                    b.setTactic(Tactic.ENGAGE, now);
                    return true;
                }
            }
        }

        return false;
    }

    // shoots from shade with line of sight, otherwise steps to a shaded neighbour block that has it
    public static void tickShadeSniper(MobBrain b, LivingEntity target, long now) {
        if (!(b.mob instanceof AbstractSkeleton skel)) return;
        skel.m_21563_().m_24960_(target, 30.0F, 30.0F);
        double d2 = skel.m_20280_(target);
        // With no bow or beyond 16 blocks, navigation stops, any draw is dropped and nothing else
        // runs.
        if (!skel.m_21093_(s -> s.m_41720_() instanceof BowItem) || d2 > 256.0) {
            skel.m_21573_().m_26573_();
            if (skel.m_6117_()) skel.m_5810_();
            return;
        }

        // Without the m_148306_ check passing, the mob looks for a neighbour spot to move to
        // instead of shooting.
        if (!skel.m_21574_().m_148306_(target)) {
            if (skel.m_6117_()) skel.m_5810_();
            if (now >= b.nextShadeShotTick) {
                Level level = skel.m_9236_();
                int bx = skel.m_146903_();
                int by = skel.m_146904_();
                int bz = skel.m_146907_();
                Vec3 targetEye = target.m_146892_();
                // Scans the 8 neighbour columns in a fixed order (ox, then oz, from -1), and the
                // first spot that passes wins.
                for (int ox = -1; ox <= 1; ox++) {
                    for (int oz = -1; oz <= 1; oz++) {
                        if (ox == 0 && oz == 0) continue;
                        int nx = bx + ox;
                        int nz = bz + oz;
                        // candidate needs a solid floor and two free blocks above it
                        SKEL_CURSOR.m_122178_(nx, by - 1, nz);
                        if (!level.m_8055_(SKEL_CURSOR).m_60783_(level, SKEL_CURSOR, Direction.UP)) continue;
                        SKEL_CURSOR.m_122178_(nx, by, nz);
                        if (!level.m_8055_(SKEL_CURSOR).m_60812_(level, SKEL_CURSOR).m_83281_()) continue;
                        SHADE_HEAD_CURSOR.m_122178_(nx, by + 1, nz);
                        if (!level.m_8055_(SHADE_HEAD_CURSOR).m_60812_(level, SHADE_HEAD_CURSOR).m_83281_()) continue;
                        // Candidates where the level check at head height succeeds are rejected,
                        // so only shaded spots remain.
                        boolean candShaded = !level.m_45527_(SHADE_HEAD_CURSOR);
                        if (!candShaded) continue;
                        Vec3 candEye = new Vec3(nx + 0.5, by + skel.m_20192_(), nz + 0.5);
                        // Line of sight from the candidate is a collider ray from its eye height
                        // to the target's eye, ignoring fluids.
                        boolean candLos = level.m_45547_(new ClipContext(candEye, targetEye,
                                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, skel))
                                .m_6662_() == HitResult.Type.MISS;
                        // With the first two arguments fixed at true and false, this reduces to
                        // shaded and in line of sight, and shaded is already known here.
                        if (shouldShiftInShadeForLos(true, false, true, candLos)) {
                            skel.m_21573_().m_26519_(nx + 0.5, by, nz + 0.5, 1.0);
                            // After a move is ordered, the next shot or scan waits 15 ticks.
                            b.nextShadeShotTick = now + 15L;
                            return;
                        }
                    }
                }
            }
            if (skel.m_21573_().m_26571_()) skel.m_21573_().m_26573_();
            return;
        }

        // With the m_148306_ check passing, the mob stands still and works the draw.
        skel.m_21573_().m_26573_();
        if (!skel.m_6117_()) {
            if (now >= b.nextShadeShotTick) {
                skel.m_6672_(net.minecraft.world.entity.projectile.ProjectileUtil.getWeaponHoldingHand(
                        skel, i -> i instanceof BowItem));
            }
            return;
        }
        int useTicks = skel.m_21252_();
        boolean allyBlocking = checkAndEvadeFriendlyFire(b, target);
        boolean canLobOverAlly = Cfg.arcOverAllies && d2 >= 25.0
                && !shouldPreferFlatArcUnderLowCeiling(measureCeilingClearance(skel.m_9236_(),
                skel.m_20185_(), skel.m_20186_(), skel.m_20189_()), Math.sqrt(d2));
        // Fires from 20 ticks with a clear line. With an ally in the line it fires only when
        // lobbing is possible and 24 ticks have passed.
        if (useTicks >= 20 && (!allyBlocking || (canLobOverAlly && useTicks >= 24))) {
            skel.m_21391_(target, 30.0F, 30.0F);
            skel.m_5810_();
            skel.m_6504_(target, BowItem.m_40661_(useTicks));
            b.nextShadeShotTick = now + (skel.m_9236_().m_46791_() == Difficulty.HARD ? 20L : 40L);
        } else if (allyBlocking && useTicks >= 36) {
            skel.m_5810_();
            b.nextShadeShotTick = now + 16L;
        }
    }

    public static boolean isTargetSlowed(LivingEntity target) {
        // Null-safe, so callers may pass a missing target and get false.
        return target != null && target.m_21023_(MobEffects.f_19597_);
    }

    public static boolean isTargetWithered(LivingEntity target) {
        return target != null && target.m_21023_(MobEffects.f_19615_);
    }

    // strafe flip period, shorter while the target aims a ranged weapon
    public static int computeAdaptiveStrafeFlipTicks(boolean targetAimingRanged, int squadIndex) {
        // Negative indices are clamped to 0. Example: index 4 gives mod 1, so 17 ticks while the
        // target aims a ranged weapon and 36 otherwise.
        int mod = Math.max(0, squadIndex) % 3;
        return targetAimingRanged ? (14 + (mod * 3)) : (30 + (mod * 6));
    }

    // true if a hostile melee ally within radius is about as close to the target as we are
    public static boolean hasAdjacentMeleeScreen(MobBrain b, LivingEntity target, double radius) {
        Mob mob = b.mob;
        // The +1.0 below is added to this squared distance. Example: at 3 blocks (9), an ally at
        // squared 10 still counts as a screen.
        double myDistSqr = mob.m_20280_(target);
        SCREEN_BUF.clear();
        b.ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), radius, SCREEN_BUF);
        boolean found = false;
        for (int i = 0, n = SCREEN_BUF.size(); i < n; i++) {
            MobBrain other = SCREEN_BUF.get(i);
            // Only live, hostile MELEE brains other than this one count, and the first match ends
            // the scan.
            if (other != b && !other.removed && other.mob.m_6084_()
                    && other.isActivelyHostile() && other.style == CombatStyle.MELEE
                    && other.mob.m_20280_(target) <= myDistSqr + 1.0) {
                found = true;
                break;
            }
        }
        // The shared buffer is cleared again so it keeps no brains between calls.
        SCREEN_BUF.clear();
        return found;
    }

    // reusable query buffers
    private static final ArrayList<MobBrain> SCREEN_BUF = new ArrayList<>();
    private static final ArrayList<MobBrain> ALLY_RAY_BUF = new ArrayList<>();

    // once-per-tick check whether an ally stands in the firing line; sets circleDir to strafe clear
    public static boolean checkAndEvadeFriendlyFire(MobBrain b, LivingEntity target) {
        // Keyed on the game time: a second call in the same tick returns the cached result without
        // touching circleDir again.
        long now = b.ai.level.m_46467_();
        if (b.lastFriendlyFireCheckTick == now) return b.lastFriendlyFireBlocked;

        Mob mob = b.mob;
        double sx = mob.m_20185_(), sz = mob.m_20189_();
        double tx = target.m_20185_(), tz = target.m_20189_();
        double dist = Math.sqrt((tx - sx) * (tx - sx) + (tz - sz) * (tz - sz));
        // Within 1.5 blocks the check is skipped and stored as not blocked.
        if (dist < 1.5) {
            b.lastFriendlyFireCheckTick = now;
            b.lastFriendlyFireBlocked = false;
            return false;
        }

        ALLY_RAY_BUF.clear();
        // The search radius is the distance to the target, capped at 16, because allies beyond the
        // target cannot be in the line.
        b.ai.grid.query(sx, mob.m_20186_(), sz, Math.min(16.0, dist), ALLY_RAY_BUF);

        boolean blocked = false;
        for (int j = 0, m = ALLY_RAY_BUF.size(); j < m; j++) {
            MobBrain ally = ALLY_RAY_BUF.get(j);
            if (ally == b || ally.removed || !ally.mob.m_6084_()) continue;
            if (!ally.isActivelyHostile()) continue;
            // An ally is skipped only if it is more than 2.5 blocks off vertically from both the
            // shooter and the target.
            if (Math.abs(ally.mob.m_20186_() - mob.m_20186_()) > 2.5
                && Math.abs(ally.mob.m_20186_() - target.m_20186_()) > 2.5) continue;
            double ax = ally.mob.m_20185_(), az = ally.mob.m_20189_();
            if (isAllyBlockingLineOfFire(sx, sz, tx, tz, ax, az, 0.85)) {
                // The first blocking ally found sets the strafe side, and the scan stops.
                b.circleDir = computeFriendlyFireStrafeDir(sx, sz, tx, tz, ax, az);
                blocked = true;
                break;
            }
        }

        ALLY_RAY_BUF.clear();
        b.lastFriendlyFireCheckTick = now;
        b.lastFriendlyFireBlocked = blocked;
        return blocked;
    }

    // dispatches to the archer or the melee duelist logic unless sheltering or in a hazard
    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        if (!(b.mob instanceof AbstractSkeleton skel)) return;
        
        // Sheltering or an active hazard window suppresses all combat movement for this tick.
        if (b.needsShelter || now < b.hazardUntil) return;

        if (b.style == CombatStyle.RANGED) {
            tickRangedSkeleton(b, skel, target, los, now);
        } else if (b.style == CombatStyle.MELEE) {
            tickWitherSkeletonDuelist(b, skel, target, los, now);
        }
    }

    // archer per-tick: swim out of water, back off when pressed, pre-draw at corners, avoid friendly fire
    private static void tickRangedSkeleton(MobBrain b, AbstractSkeleton skel, LivingEntity target, boolean los, long now) {
        // dx and dz point from the target toward the skeleton, so the escape step negates them to
        // face the target, and the backstep uses them as they are.
        double dx = skel.m_20185_() - target.m_20185_();
        double dz = skel.m_20189_() - target.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        boolean usingBow = skel.m_6117_() && skel.m_21211_().m_41720_() instanceof BowItem;

        boolean blocking = Cfg.shieldAware && target.m_21254_();
        boolean meleeScreen = hasAdjacentMeleeScreen(b, target, 2.5);
        SKEL_CURSOR.m_122178_(skel.m_146903_(), skel.m_146904_() + 1, skel.m_146907_());
        // Submerged means the first check passes, or the mob is in water and the block one above
        // its feet holds water.
        boolean eyeSubmerged = skel.m_5842_()
                || (skel.m_20069_() && skel.m_9236_().m_6425_(SKEL_CURSOR).m_205070_(FluidTags.f_13131_));
        if (shouldSuppressSubmergedBowDraw(eyeSubmerged, dist)) {
            if (usingBow) {
                skel.m_5810_();
            }
            // A swim push at most every 14 ticks, and only if the brain wins the impulse claim for
            // this tick.
            if (dist > 0.1 && now - b.lastBackstepTick >= 14L) {
                Vec3 swim = computeSubmergedSkeletonEscapeStep(-dx / dist, -dz / dist, true, dist);
                if (swim.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                    Movement.impulse(skel, swim.f_82479_, swim.f_82480_, swim.f_82481_);
                    b.lastBackstepTick = now;
                }
            }
            return;
        }

        // Aborting also switches to KITE and clears kiteCooldownUntil so kiting can start at once.
        if (shouldAbortBowDrawForKite(dist, usingBow, blocking, meleeScreen)) {
            skel.m_5810_();
            b.kiteCooldownUntil = 0L;
            b.setTactic(Tactic.KITE, now);
            if (skel.m_20096_() && dist > 0.001 && now - b.lastBackstepTick >= 18L) {
                double ux = dx / dist, uz = dz / dist;
                // Adds a sideways part of 0.45 and normalises. Example: ux = 1, uz = 0, circleDir
                // = 1 gives (1, 0.45) / 1.097 ≈ (0.91, 0.41), then an impulse of 0.34 horizontally
                // and 0.14 upward.
                double lx = -uz * b.circleDir * 0.45;
                double lz =  ux * b.circleDir * 0.45;
                double sx = ux + lx, sz = uz + lz;
                double len = Math.sqrt(sx * sx + sz * sz);
                if (len > 0.001) {
                    sx /= len;
                    sz /= len;
                    if (Movement.safeStep(skel, sx, sz) && b.tryClaimImpulse(now)) {
                        Movement.impulse(skel, sx * 0.34, 0.14, sz * 0.34);
                        b.lastBackstepTick = now;
                    }
                }
            }
            return;
        }

        // A stray with a slowed target holds a 3.6 to 6 block band. It drops its draw under 4.8
        // blocks without a melee screen and leaves the rest to other code.
        if (skel instanceof Stray && isTargetSlowed(target) && Cfg.kiting && dist < 6.0 && dist >= 3.6) {
            if (usingBow && dist < 4.8 && !meleeScreen) {
                skel.m_5810_();
            }
            b.kiteCooldownUntil = 0L;
            return;
        }

        // noLosSince of 0 means no loss is recorded, so the corner logic needs a positive start
        // tick.
        if (!los && b.noLosSince > 0L) {
            long lostTicks = now - b.noLosSince;
            boolean holdingBow = skel.m_21093_(s -> s.m_41720_() instanceof BowItem);
            if (shouldPreDrawForCornerExit(false, lostTicks, dist, holdingBow)) {
                if (!skel.m_6117_()) {
                    InteractionHand hand = net.minecraft.world.entity.projectile.ProjectileUtil
                            .getWeaponHoldingHand(skel, item -> item instanceof BowItem);
                    skel.m_6672_(hand);
                }
                // Aims from the brain's remembered position and velocity, not the target's live
                // position.
                Vec3 aim = computeCornerExitAimPoint(
                        new Vec3(b.memory.lastX, b.memory.lastY, b.memory.lastZ),
                        b.memory.velX, b.memory.velZ, lostTicks);
                skel.m_21563_().m_24950_(aim.f_82479_, aim.f_82480_, aim.f_82481_, 30.0F, 30.0F);
            } else if (skel.m_6117_()) {
                skel.m_5810_();
            }
            return;
        }

        // Strafes to clear an ally only at 3.6 to 16 blocks, and only when sun is no danger or the
        // mob is already exposed.
        if (los && dist >= 3.6 && dist <= 16.0 && checkAndEvadeFriendlyFire(b, target)) {
            if (!b.sunDanger || b.inDaylightExposure) {
                skel.m_21566_().m_24988_(0.0F, 0.65F * b.circleDir);
            }
        } else if (los && target instanceof Player p && MobBrain.aimingRanged(p)) {
            int flipTicks = computeAdaptiveStrafeFlipTicks(true, b.squadIndex);
            // Adding the skeleton's m_19879_ value offsets the flip phase, so mobs with different
            // values flip on different ticks.
            if ((now + skel.m_19879_()) % flipTicks == 0L) b.circleDir = -b.circleDir;
        }
    }

    // second cursor for the head block of a shade candidate
    private static final BlockPos.MutableBlockPos SHADE_HEAD_CURSOR = new BlockPos.MutableBlockPos();

    public static boolean shouldShiftInShadeForLos(boolean inSunLurk, boolean hasLos,
                                                   boolean candidateShaded, boolean candidateHasLos) {
        return inSunLurk
                && !hasLos
                && candidateShaded
                && candidateHasLos;
    }

    // true if a lower-indexed squad archer on the same target already shoots from nearly the same direction
    private static boolean isClusteredWithSquadArcher(MobBrain b, LivingEntity target) {
        // Needs a squad of at least two; a lone archer is never clustered.
        if (b.squad == null || b.squad.size() < 2) return false;
        double dx = b.mob.m_20185_() - target.m_20185_();
        double dz = b.mob.m_20189_() - target.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return false;
        double ux = dx / len, uz = dz / len;
        for (int i = 0, n = b.squad.members.size(); i < n; i++) {
            MobBrain ally = b.squad.members.get(i);
            if (ally == b || ally.removed || ally.style != CombatStyle.RANGED) continue;
            // Only allies with a squad index at or below ours count, so the higher-indexed of two
            // clustered archers is the one that reports clustering.
            if (ally.mob.m_5448_() != target || ally.squadIndex > b.squadIndex) continue;
            double adx = ally.mob.m_20185_() - target.m_20185_();
            double adz = ally.mob.m_20189_() - target.m_20189_();
            double alen = Math.sqrt(adx * adx + adz * adz);
            // A cosine above 0.9 means the two bearings from the target differ by under about 26
            // degrees.
            if (!(alen < 0.001) && (ux * adx + uz * adz) / alen > 0.9) {
                return true;
            }
        }
        return false;
    }

    // melee skeleton per-tick: low-ceiling standoff, trench leaps, shield wrap, backstep and zigzag lunges
    private static void tickWitherSkeletonDuelist(MobBrain b, AbstractSkeleton ws, LivingEntity target, boolean los,
                                                  long now) {
        // Only on the ground; airborne ticks make no movement decisions here.
        if (!ws.m_20096_()) return;
        double dx = target.m_20185_() - ws.m_20185_();
        double dz = target.m_20189_() - ws.m_20189_();
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.001) return;
        double ux = dx / dist, uz = dz / dist;

        // Only mobs taller than 2.1 blocks standing 1.3 to 4.5 blocks away test for a low-bar
        // hiding spot.
        if (ws.m_20206_() > 2.1F && dist >= 1.3 && dist <= 4.5) {
            double targetRoof = measureCeilingClearance(ws.m_9236_(), target.m_20185_(), target.m_20186_(),
                    target.m_20189_());
            // a blocked block at head height with free space below also counts as a low bar
            SKEL_CURSOR.m_122178_(Mth.m_14107_(ws.m_20185_() + ux * 0.95), Mth.m_14107_(ws.m_20186_() + 2.0),
                    Mth.m_14107_(ws.m_20189_() + uz * 0.95));
            // The block 0.95 ahead at +2 must fail the check while the one at +1 passes; then the
            // target's headroom is capped at 2.0 so the standoff rule can fire.
            if (!ws.m_9236_().m_8055_(SKEL_CURSOR).m_60812_(ws.m_9236_(), SKEL_CURSOR).m_83281_()) {
                SKEL_CURSOR.m_122178_(Mth.m_14107_(ws.m_20185_() + ux * 0.95), Mth.m_14107_(ws.m_20186_() + 1.0),
                        Mth.m_14107_(ws.m_20189_() + uz * 0.95));
                if (ws.m_9236_().m_8055_(SKEL_CURSOR).m_60812_(ws.m_9236_(), SKEL_CURSOR).m_83281_()) {
                    targetRoof = Math.min(targetRoof, 2.0);
                }
            }
            // Navigation counts as done when it has finished or the target is under 2.6 blocks
            // away.
            if (shouldWitherSkeletonCounterLowBarCheese(ws.m_20206_(), targetRoof, dist,
                    ws.m_21573_().m_26571_() || dist < 2.6)) {
                // Sets a 50-tick standoff and broadcasts the target, then steps back with 0.28
                // only within 3.4 blocks.
                b.pillarStandoffUntil = now + 50L;
                ZombieSpecialist.broadcastPillarTarget(b, target, now);
                if (dist < 3.4 && Movement.safeStep(ws, -ux, -uz) && b.tryClaimImpulse(now)) {
                    Movement.impulse(ws, -ux * 0.28, 0.0, -uz * 0.28);
                    b.lastBackstepTick = now;
                }
                return;
            }
        }

        // Trench leaps are tried at 2.2 to 12 blocks and share lastLungeTick with lunges, so they
        // need 25 ticks since the last one.
        if (dist > 2.2 && dist < 12.0 && now - b.lastLungeTick >= 25L) {
            int gap = Movement.detectLeapableTrench(ws, ux, uz);
            if (gap > 0) {
                Vec3 leap = Movement.computeTrenchLeapImpulse(ux, uz, gap, target.m_20186_() - ws.m_20186_());
                if (leap.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                    Movement.impulse(ws, leap.f_82479_, leap.f_82480_, leap.f_82481_);
                    b.lastLungeTick = now;
                    return;
                }
            }
        }

        if (!los) return;

        // Only a real WitherSkeleton treats a withered target specially; other skeletons always
        // get false.
        boolean targetWithered = ws instanceof WitherSkeleton && target.m_21023_(MobEffects.f_19615_);
        // The impulse uses the raw wrap vector with 0.08 upward. Example: (0.16, 0.3) has a
        // horizontal length of about 0.34.
        if (Cfg.shieldAware && target.m_21254_() && now - b.lastLungeTick >= 20L) {
            Vec3 wrap = computeWitherSkeletonShieldWrapStep(ux, uz, true, AIUtil.facing(target, ws), dist, b.circleDir);
            double wLen = Math.sqrt(wrap.f_82479_ * wrap.f_82479_ + wrap.f_82481_ * wrap.f_82481_);
            if (wLen > 0.001 && Movement.safeStep(ws, wrap.f_82479_ / wLen, wrap.f_82481_ / wLen)
                    && b.tryClaimImpulse(now)) {
                Movement.impulse(ws, wrap.f_82479_, 0.08, wrap.f_82481_);
                b.lastLungeTick = now;
                return;
            }
        }

        // withered target swinging at us: step back and aside
        if (targetWithered && target.f_20911_ && dist < 3.6 && now - b.lastBackstepTick >= 26L
                && AIUtil.facing(target, ws) > 0.5) {
            // Mostly backward with a sideways part of 0.35. Example: ux = 1, uz = 0, circleDir = 1
            // gives (-1, 0.35), normalised to about (-0.94, 0.33).
            double bx = -ux - uz * 0.35 * b.circleDir;
            double bz = -uz + ux * 0.35 * b.circleDir;
            double blen = Math.sqrt(bx * bx + bz * bz);
            if (blen > 0.001) {
                bx /= blen;
                bz /= blen;
                if (Movement.safeStep(ws, bx, bz) && b.tryClaimImpulse(now)) {
                    Movement.impulse(ws, bx * 0.3, 0.12, bz * 0.3);
                    b.lastBackstepTick = now;
                    return;
                }
            }
        }

        boolean rangedThreat = target instanceof Player p && MobBrain.aimingRanged(p);
        int lungeCooldown = targetWithered ? 42 : 28;
        // Lunges from 2.8 blocks up to 5.6, or up to 14 when a player aims a ranged weapon. The
        // cooldown is 42 ticks against a withered target and 28 otherwise.
        if (dist >= 2.8 && dist <= (rangedThreat ? 14.0 : 5.6) && now - b.lastLungeTick >= lungeCooldown) {
            // circleDir flips before each lunge, so successive lunges alternate sides and zigzag.
            b.circleDir = -b.circleDir;
            double px = -uz * b.circleDir;
            double pz = ux * b.circleDir;
            // Example: ux = 1, uz = 0, new circleDir = 1 gives (0.65, 0.75), normalised to about
            // (0.655, 0.756), pushed with 0.34 against a ranged threat and 0.29 otherwise.
            double wx = ux * 0.65 + px * 0.75;
            double wz = uz * 0.65 + pz * 0.75;
            double wlen = Math.sqrt(wx * wx + wz * wz);
            if (wlen > 0.001) {
                wx /= wlen;
                wz /= wlen;
                if (Movement.safeStep(ws, wx, wz) && b.tryClaimImpulse(now)) {
                    double boost = rangedThreat ? 0.34 : 0.29;
                    Movement.impulse(ws, wx * boost, 0.0, wz * boost);
                    b.lastLungeTick = now;
                }
            }
        }
    }
}
