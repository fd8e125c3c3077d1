/*
 * Drives per-tick movement for iron golems, snow golems, villagers, wandering traders and allays,
 * split into side-effect-free geometry and scoring helpers and two tick entry points that call
 * them. tickCombat handles golems facing a target, while tickIdle handles the other mobs reacting
 * to hostiles, hazards and unsafe item pickups. Both entry points find nearby brains through
 * b.ai.grid.query into one shared static buffer. Each query is scanned fully and cleared before
 * the next query starts. Movement is applied either as a path target or as a one-off impulse gated
 * by per-brain cooldown ticks and b.tryClaimImpulse.
 */
package com.galnefen.species;

import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.memory.DangerField;

import java.util.ArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.horse.TraderLlama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.phys.Vec3;

/**
 * Behavior specialist for golems, villagers, wandering traders and allays:
 *   - Iron Golems: lunge at close targets and intercept threats near villagers.
 *   - Snow Golems: backstep and circle to kite targets closer than 6.5 blocks.
 *   - Villagers: drop unsafe item pickups and run to a safe haven, biased
 *     toward a nearby iron golem.
 *   - Wandering Trader: screen behind a trader llama while drinking and step
 *     back from close threats.
 *   - Allay: delay unsafe item pickups and rise above nearby threats.
 */
public final class GolemAndVillagerSpecialist {

    /**
     * Scratch list shared by every query in this class. It is cleared before and after each use,
     * so a scan loop must finish before any other query, including findNearestThreatPos, refills
     * it.
     */
    private static final ArrayList<MobBrain> QUERY_BUF = new ArrayList<>();

    /**
     * Only static members exist, so no instance is ever created.
     */
    private GolemAndVillagerSpecialist() {}

    // ===========================================================
    // PURE CALCULATION HELPERS
    // ===========================================================

    /**
     * Calculates the Iron Golem's bodyguard intercept position to guard a villager.
     * Intercept point lies from the villager toward the target at half their distance, capped at 1.8 blocks.
     *
     * @return vector representing intercept point, or the villager's position if the target is on top of the villager.
     */
    public static Vec3 computeIronGolemBodyguardIntercept(double golemX, double golemZ,
                                                          double villagerX, double villagerZ,
                                                          double targetX, double targetZ) {
        double dx = targetX - villagerX;
        double dz = targetZ - villagerZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // With the target on the villager there is no direction to step in, so the golem is sent
        // to the villager itself.
        if (dist < 0.0001) return new Vec3(villagerX, 0.0, villagerZ);

        // Example: villager (0,0), target (10,0) gives step min(1.8, 5.0) = 1.8 and intercept
        // (1.8, 0). With the target at (2,0), step is 1.0 and the intercept is (1, 0), halfway.
        double step = Math.min(1.8, dist * 0.5);
        double ux = dx / dist;
        double uz = dz / dist;

        return new Vec3(villagerX + ux * step, 0.0, villagerZ + uz * step);
    }

    /**
     * Determines the combat priority score boost for Iron Golem to target raiders/ravagers attacking villagers.
     *
     * @return extra score value.
     */
    public static double ironGolemTargetPriorityBonus(boolean isRavager,
                                                      boolean isEvokerOrVindicator,
                                                      boolean isAttackingVillager,
                                                      double dist) {
        // The 24-block cutoff is inclusive of 24 itself, where the bonus still applies.
        if (dist > 24.0) return 0.0; // out of range
        double bonus = 0.0;
        // The else-if means a candidate flagged both ravager and evoker/vindicator gets only 6.0.
        // Example: a ravager attacking a villager at 10 blocks scores 6.0 + 5.0 = 11.0.
        if (isRavager) bonus += 6.0;
        else if (isEvokerOrVindicator) bonus += 4.5;
        if (isAttackingVillager) bonus += 5.0;
        return bonus;
    }

    /**
     * Calculates Snow Golem backstepping velocity while a target is closer than 6.5 blocks.
     * Also adds tangential drift, circling to the side given by circleDir.
     *
     * @return movement delta vector, or zero when out of kite range.
     */
    public static Vec3 computeSnowGolemKiteStep(double dx, double dz, double dist, int circleDir) {
        // The lower bound also prevents dividing by a near-zero distance below.
        if (dist < 0.0001 || dist >= 6.5) return Vec3.f_82478_;

        double ux = dx / dist;
        double uz = dz / dist;

        // backstep
        double bx = -ux * 0.24; // base speed increment
        // The backstep is 0.24 straight away from the target. The circling part below is 0.18
        // perpendicular to it, so any in-range result has length sqrt(0.24² + 0.18²) = 0.3.
        double bz = -uz * 0.24;

        // tangential circling
        int side = circleDir >= 0 ? 1 : -1;
        double tx = -uz * side * 0.18;
        // Example: dx=3, dz=4, dist=5, side=1 gives unit (0.6, 0.8), backstep (-0.144, -0.192) and
        // tangent (-0.144, 0.108), so the step is (-0.288, -0.084).
        double tz = ux * side * 0.18;

        return new Vec3(bx + tx, 0.0, bz + tz);
    }

    /**
     * Determines Snow Golem target vulnerability priority (Blaze/Nether priority).
     *
     * @return score boost.
     */
    public static double snowGolemBlazePriorityBonus(boolean candidateIsBlaze, boolean candidateIsFireMob,
                                                     double dist) {
        if (dist > 20.0) return 0.0;
        // A blaze returns before the fire-mob check, so a mob flagged both scores 8.0, not 12.0.
        if (candidateIsBlaze) return 8.0;
        if (candidateIsFireMob) return 4.0;
        return 0.0;
    }

    /**
     * Computes the safe haven destination for villagers running from a threat, biased toward an iron golem.
     *
     * @return destination position.
     */
    public static Vec3 computeVillagerSafeHavenVector(double villagerX, double villagerZ,
                                                      double threatX, double threatZ,
                                                      boolean hasNearbyGolem,
                                                      double golemX, double golemZ) {
        // vector away from threat
        double awayX = villagerX - threatX;
        double awayZ = villagerZ - threatZ;
        double awayLen = Math.sqrt(awayX * awayX + awayZ * awayZ);
        // When the threat sits on the villager, the flee direction falls back to +x.
        double ax = awayLen > 0.0001 ? awayX / awayLen : 1.0;
        double az = awayLen > 0.0001 ? awayZ / awayLen : 0.0;

        if (hasNearbyGolem) {
            // vector towards golem
            double gx = golemX - villagerX;
            double gz = golemZ - villagerZ;
            double gLen = Math.sqrt(gx * gx + gz * gz);
            if (gLen > 0.0001) {
                // interpolate away vector and golem vector
                ax = ax * 0.55 + (gx / gLen) * 0.45;
                // The weights 0.55 and 0.45 differ, so even when the golem lies straight toward
                // the threat the blend is 0.1 long and never zero. Example: away (1,0) and golem
                // direction (0,1) blend to (0.55, 0.45), about (0.774, 0.633) after normalizing.
                az = az * 0.55 + (gz / gLen) * 0.45;
                
                // normalize
                double finalLen = Math.sqrt(ax * ax + az * az);
                if (finalLen > 0.0001) {
                    ax /= finalLen;
                    az /= finalLen;
                }
            }
        }

        // The destination is always 6 blocks from the villager. Continuing the example, villager
        // (0,0) runs to about (4.64, 3.80), and to (6, 0) without a golem.
        return new Vec3(villagerX + ax * 6.0, 0.0, villagerZ + az * 6.0);
    }

    /**
     * Calculates the offset for Wandering Trader drinking-screening positioning behind trader llama.
     *
     * @return target parking position.
     */
    public static Vec3 computeTraderLlamaScreenPosition(double traderX, double traderZ,
                                                        double llamaX, double llamaZ,
                                                        double threatX, double threatZ) {
        double dx = llamaX - threatX;
        double dz = llamaZ - threatZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        // The trader's own position is used only in this degenerate case, where the llama stands
        // on the threat.
        if (dist < 0.0001) return new Vec3(traderX, 0.0, traderZ);

        double ux = dx / dist;
        double uz = dz / dist;

        // screen point: 2.2 blocks directly behind llama, away from threat
        return new Vec3(llamaX + ux * 2.2, 0.0, llamaZ + uz * 2.2);
    }

    /**
     * Returns an upward impulse that pushes toward 4 blocks above threatY. Example: currentY 60,
     * threatY 58 gives desired 62, diff 2 and step min(0.28, 0.24) = 0.24. With diff 5 the step
     * caps at 0.28. Any height at or above desired, or no danger, yields the constant from Vec3
     * with no lift.
     */
    public static Vec3 computeAllayCombatSafeHoverOffset(double currentY, double threatY, boolean dangerNearby) {
        if (!dangerNearby) return Vec3.f_82478_;
        // allay must rise to at least threatY + 4.0
        double desiredY = threatY + 4.0;
        if (currentY >= desiredY) return Vec3.f_82478_;

        // calculate difference and output a clamped upward impulse
        double diff = desiredY - currentY;
        double yStep = Math.min(0.28, diff * 0.12);
        return new Vec3(0.0, yStep, 0.0);
    }

    /**
     * Calculates if a mob should abort item pickup in an unsafe area.
     *
     * @return true if unsafe.
     */
    public static boolean shouldAbortUnsafeItemPickup(double distItemToNearestHostile,
                                                      double distItemToHazard,
                                                      double safeHostileRadius) {
        // Both bounds are inclusive. The hazard radius is fixed at 4.0, while the hostile radius
        // comes from the caller.
        return distItemToNearestHostile <= safeHostileRadius || distItemToHazard <= 4.0;
    }

    /**
     * Detects if a Wandering Trader is currently vulnerable (drinking) with a threat close by.
     *
     * @return true if it should screen behind llama.
     */
    public static boolean shouldWanderingTraderSeekCoverWhileDrinking(boolean isUsingItem, boolean threatNearby, double distToThreat) {
        // A distance of exactly 12.0 still counts as close.
        return isUsingItem && threatNearby && distToThreat <= 12.0;
    }

    // ===========================================================
    // BEHAVIOUR: Combat (Iron / Snow)
    // ===========================================================

    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        Mob mob = b.mob;
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);

        if (mob instanceof IronGolem) {
            IronGolem golem = (IronGolem) mob;
            // Lunge window is 2.2 to 5.5 blocks with a 30-tick cooldown. The 2.2 lower bound also
            // keeps hDist nonzero for the division below. If any lunge condition fails, for
            // example cooldown pending at 4 blocks, control falls into the guard branch.
            if (los && golem.m_20096_() && hDist >= 2.2 && hDist <= 5.5 && now - b.lastLungeTick >= 30L) {
                double ux = dx / hDist;
                double uz = dz / hDist;
                // Because && short-circuits, tryClaimImpulse is only attempted after safeStep
                // passes, and the lunge tick is recorded only when the impulse is actually
                // applied.
                if (Movement.safeStep(golem, ux, uz) && b.tryClaimImpulse(now)) {
                    Movement.impulse(golem, ux * 0.28, 0.08, uz * 0.28);
                    b.lastLungeTick = now;
                }
            } else if (hDist > 3.0 && golem.m_21573_().m_26571_()) {
                // find guarded villagers
                QUERY_BUF.clear();
                // The 12-block query finds villagers the golem might guard. Only villagers within
                // 8 blocks of the target (squared 64) qualify, and of those the one nearest the
                // golem wins.
                b.ai.grid.query(golem.m_20185_(), golem.m_20186_(), golem.m_20189_(), 12.0, QUERY_BUF);
                Villager nearestVillager = null;
                double bestVillagerD2 = Double.MAX_VALUE;
                int qs = QUERY_BUF.size();
                for (int i = 0; i < qs; i++) {
                    MobBrain other = QUERY_BUF.get(i);
                    if (other.mob instanceof Villager) {
                        Villager vill = (Villager) other.mob;
                        if (vill.m_6084_() && vill.m_20280_(target) <= 8.0 * 8.0) { // attacker is close to villager!
                            double d2 = golem.m_20280_(vill);
                            if (d2 < bestVillagerD2) {
                                bestVillagerD2 = d2;
                                nearestVillager = vill;
                            }
                        }
                    }
                }
                QUERY_BUF.clear();
                if (nearestVillager != null) {
                    Vec3 intercept = computeIronGolemBodyguardIntercept(
                            golem.m_20185_(), golem.m_20189_(),
                            nearestVillager.m_20185_(), nearestVillager.m_20189_(),
                            target.m_20185_(), target.m_20189_());
                    // The intercept vector carries 0.0 as its middle coordinate, so the target's
                    // m_20186_ value is passed there instead, at speed 1.15.
                    golem.m_21573_().m_26519_(intercept.f_82479_, target.m_20186_(), intercept.f_82481_, 1.15);
                }
            }
        } else if (mob instanceof SnowGolem) {
            SnowGolem snowGolem = (SnowGolem) mob;
            // backstep if within kite distance
            if (snowGolem.m_20096_() && hDist < 6.5 && hDist > 0.1 && now - b.lastBackstepTick >= 16L) {
                // The kite step always has length 0.3 here, so kLen passes the check. Its
                // normalized copy gives safeStep the combined backstep and circling direction.
                Vec3 kite = computeSnowGolemKiteStep(dx, dz, hDist, b.circleDir);
                double kLen = Math.sqrt(kite.f_82479_ * kite.f_82479_ + kite.f_82481_ * kite.f_82481_);
                if (kLen > 0.001) {
                    double ux = kite.f_82479_ / kLen;
                    double uz = kite.f_82481_ / kLen;
                    if (Movement.safeStep(snowGolem, ux, uz) && b.tryClaimImpulse(now)) {
                        // The horizontal parts of the kite are applied as-is, plus 0.08 in the
                        // middle component. The 16-tick cooldown restarts only when the impulse
                        // lands.
                        Movement.impulse(snowGolem, kite.f_82479_, 0.08, kite.f_82481_);
                        b.lastBackstepTick = now;
                    }
                }
            }
        }
    }

    // ===========================================================
    // BEHAVIOUR: Idle (Villagers / Wandering Traders / Allays)
    // ===========================================================

    private static Vec3 findNearestThreatPos(MobBrain b, double radius, long now) {
        if (now < b.hazardUntil && b.hazardPos != null) return b.hazardPos;
        LivingEntity hurtBy = b.mob.m_21188_();
        if (hurtBy != null && hurtBy.m_6084_() && now - b.lastHurtTick <= 60L) {
            return hurtBy.m_20182_();
        }
        QUERY_BUF.clear();
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), radius, QUERY_BUF);
        Mob closestHostile = null;
        double bestHostileD2 = Double.MAX_VALUE;
        int qs = QUERY_BUF.size();
        for (int i = 0; i < qs; i++) {
            MobBrain other = QUERY_BUF.get(i);
            if (other == b || other.removed || !other.profile.hostile || !other.mob.m_6084_()) continue;
            double d2 = b.mob.m_20280_(other.mob);
            if (d2 < bestHostileD2) {
                bestHostileD2 = d2;
                closestHostile = other.mob;
            }
        }
        QUERY_BUF.clear();
        // This call clears QUERY_BUF, so callers must not be mid-scan of the buffer when they
        // invoke it.
        return closestHostile != null ? closestHostile.m_20182_() : null;
    }

    /**
     * Runs one idle tick for a villager, wandering trader or allay. Other mob types do nothing.
     */
    public static void tickIdle(MobBrain b, long now) {
        Mob mob = b.mob;
        if (mob instanceof Villager) {
            Villager villager = (Villager) mob;
            // 1. Safe hazard item abortion check
            ItemEntity wanted = villager.m_6274_().m_21952_(MemoryModuleType.f_26332_).orElse(null);
            if (wanted != null && wanted.m_6084_()) {
                double distItemToNearestHostile = Double.MAX_VALUE;
                QUERY_BUF.clear();
                // The scan keeps the smallest squared distance and takes the root afterwards. With
                // no hostile found, sqrt(Double.MAX_VALUE) stays far above any radius, so the
                // hostile test fails.
                b.ai.grid.query(wanted.m_20185_(), wanted.m_20186_(), wanted.m_20189_(), 12.0, QUERY_BUF);
                int qs = QUERY_BUF.size();
                for (int i = 0; i < qs; i++) {
                    MobBrain other = QUERY_BUF.get(i);
                    if (other == b || other.removed || !other.profile.hostile || !other.mob.m_6084_()) continue;
                    double d2 = wanted.m_20280_(other.mob);
                    if (d2 < distItemToNearestHostile) {
                        distItemToNearestHostile = d2;
                    }
                }
                QUERY_BUF.clear();
                distItemToNearestHostile = Math.sqrt(distItemToNearestHostile);

                double distItemToHazard = Double.MAX_VALUE;
                DangerField.Danger nearestHazard = b.ai.dangers.find(wanted.m_20185_(), wanted.m_20186_(), wanted.m_20189_(), -1, false);
                if (nearestHazard != null) {
                    distItemToHazard = Math.sqrt(wanted.m_20275_(nearestHazard.x, nearestHazard.y, nearestHazard.z));
                }
                // An item judged to be inside a hazard counts as distance 0, overriding the
                // nearest-danger distance.
                if (EquipmentScavenger.isItemInHazard(b, wanted)) {
                    distItemToHazard = 0.0;
                }

                // On abort, the villager forgets the wanted item and the second memory, and
                // m_26573_ is called on its navigation. The panic check below still runs in the
                // same tick.
                if (shouldAbortUnsafeItemPickup(distItemToNearestHostile, distItemToHazard, 7.0)) {
                    villager.m_6274_().m_21936_(MemoryModuleType.f_26332_);
                    villager.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    villager.m_21573_().m_26573_();
                }
            }

            // 2. Safe haven panic run
            Vec3 threatPos = findNearestThreatPos(b, 12.0, now);
            // The golem search radius of 16 is wider than the 12-block threat radius. A run is
            // only planned when m_21573_().m_26571_() is true, so an existing path is not
            // replaced.
            if (threatPos != null && villager.m_21573_().m_26571_()) {
                // find nearest iron golem
                QUERY_BUF.clear();
                b.ai.grid.query(villager.m_20185_(), villager.m_20186_(), villager.m_20189_(), 16.0, QUERY_BUF);
                IronGolem nearestGolem = null;
                double bestIronD2 = Double.MAX_VALUE;
                int qs = QUERY_BUF.size();
                for (int i = 0; i < qs; i++) {
                    MobBrain other = QUERY_BUF.get(i);
                    if (other.mob instanceof IronGolem) {
                        IronGolem ig = (IronGolem) other.mob;
                        if (ig.m_6084_()) {
                            double d2 = villager.m_20280_(ig);
                            if (d2 < bestIronD2) {
                                bestIronD2 = d2;
                                nearestGolem = ig;
                            }
                        }
                    }
                }
                QUERY_BUF.clear();

                boolean hasGolem = nearestGolem != null;
                // Without a golem the villager's own coordinates fill the golem arguments;
                // computeVillagerSafeHavenVector ignores them when hasNearbyGolem is false.
                double golemX = hasGolem ? nearestGolem.m_20185_() : villager.m_20185_();
                double golemZ = hasGolem ? nearestGolem.m_20189_() : villager.m_20189_();
                Vec3 safe = computeVillagerSafeHavenVector(
                        villager.m_20185_(), villager.m_20189_(),
                        threatPos.f_82479_, threatPos.f_82481_,
                        hasGolem, golemX, golemZ);

                // only path to a safe, walkable destination
                if (ZombieSpecialist.isSafeWalkableDestination(villager.m_9236_(), safe.f_82479_, villager.m_20186_(), safe.f_82481_)) {
                    // The destination reuses the villager's current m_20186_ value as its middle
                    // coordinate, for both the walkability check and the path.
                    villager.m_21573_().m_26519_(safe.f_82479_, villager.m_20186_(), safe.f_82481_, 0.95);
                }
            }
        } else if (mob instanceof WanderingTrader) {
            WanderingTrader trader = (WanderingTrader) mob;
            // Seek cover behind llama while drinking or when idle with a threat nearby
            Vec3 threatPos = findNearestThreatPos(b, 12.0, now);
            if (threatPos != null) {
                double distToThreat = Math.sqrt(trader.m_20238_(threatPos));
                boolean isUsingItem = trader.m_6117_();
                // threatNearby is passed as true because threatPos is non-null here. Cover
                // therefore depends on the trader using an item within 12 blocks.
                boolean shouldCover = shouldWanderingTraderSeekCoverWhileDrinking(isUsingItem, true, distToThreat);

                // A trader not covering still repositions whenever m_21573_().m_26571_() is true.
                if (shouldCover || trader.m_21573_().m_26571_()) {
                    // find trader llama
                    QUERY_BUF.clear();
                    b.ai.grid.query(trader.m_20185_(), trader.m_20186_(), trader.m_20189_(), 10.0, QUERY_BUF);
                    TraderLlama nearestLlama = null;
                    double bestLlamaD2 = Double.MAX_VALUE;
                    int qs = QUERY_BUF.size();
                    for (int i = 0; i < qs; i++) {
                        MobBrain other = QUERY_BUF.get(i);
                        if (other.mob instanceof TraderLlama) {
                            TraderLlama tl = (TraderLlama) other.mob;
                            if (tl.m_6084_()) {
                                double d2 = trader.m_20280_(tl);
                                if (d2 < bestLlamaD2) {
                                    bestLlamaD2 = d2;
                                    nearestLlama = tl;
                                }
                            }
                        }
                    }
                    QUERY_BUF.clear();

                    Vec3 dest;
                    if (nearestLlama != null) {
                        dest = computeTraderLlamaScreenPosition(
                                trader.m_20185_(), trader.m_20189_(),
                                nearestLlama.m_20185_(), nearestLlama.m_20189_(),
                                threatPos.f_82479_, threatPos.f_82481_);
                    } else {
                        // out of llama, seek safe haven vector
                        dest = computeVillagerSafeHavenVector(
                                trader.m_20185_(), trader.m_20189_(),
                                threatPos.f_82479_, threatPos.f_82481_,
                                false, trader.m_20185_(), trader.m_20189_());
                    }
                    if (ZombieSpecialist.isSafeWalkableDestination(trader.m_9236_(), dest.f_82479_, trader.m_20186_(), dest.f_82481_)) {
                        // Covering moves at 1.05 instead of 0.95.
                        trader.m_21573_().m_26519_(dest.f_82479_, trader.m_20186_(), dest.f_82481_, shouldCover ? 1.05 : 0.95);
                    }
                    // step back linearly if too close to threat
                    if (shouldCover && distToThreat <= 5.0 && distToThreat > 0.001 && trader.m_20096_() && now - b.lastBackstepTick >= 20L) {
                        double ux = (trader.m_20185_() - threatPos.f_82479_) / distToThreat;
                        double uz = (trader.m_20189_() - threatPos.f_82481_) / distToThreat;
                        if (Movement.safeStep(trader, ux, uz) && b.tryClaimImpulse(now)) {
                            // The step is 0.24 along the threat-to-trader direction, gated by
                            // safeStep and then tryClaimImpulse.
                            Movement.impulse(trader, ux * 0.24, 0.08, uz * 0.24);
                            b.lastBackstepTick = now;
                        }
                    }
                }
            }
        } else if (mob instanceof Allay) {
            Allay allay = (Allay) mob;
            // allay hazard awareness: item retrieval + upward lift near threats
            ItemEntity wanted = allay.m_6274_().m_21952_(MemoryModuleType.f_26332_).orElse(null);
            if (wanted != null && wanted.m_6084_()) {
                double distItemToNearestHostile = Double.MAX_VALUE;
                QUERY_BUF.clear();
                // Same hostile and hazard measurement as the villager branch, but the hostile
                // query uses a 10-block radius.
                b.ai.grid.query(wanted.m_20185_(), wanted.m_20186_(), wanted.m_20189_(), 10.0, QUERY_BUF);
                int qs = QUERY_BUF.size();
                for (int i = 0; i < qs; i++) {
                    MobBrain other = QUERY_BUF.get(i);
                    if (other == b || other.removed || !other.profile.hostile || !other.mob.m_6084_()) continue;
                    double d2 = wanted.m_20280_(other.mob);
                    if (d2 < distItemToNearestHostile) {
                        distItemToNearestHostile = d2;
                    }
                }
                QUERY_BUF.clear();
                distItemToNearestHostile = Math.sqrt(distItemToNearestHostile);

                double distItemToHazard = Double.MAX_VALUE;
                DangerField.Danger nearestHazard = b.ai.dangers.find(wanted.m_20185_(), wanted.m_20186_(), wanted.m_20189_(), -1, false);
                if (nearestHazard != null) {
                    distItemToHazard = Math.sqrt(wanted.m_20275_(nearestHazard.x, nearestHazard.y, nearestHazard.z));
                }
                if (EquipmentScavenger.isItemInHazard(b, wanted)) {
                    distItemToHazard = 0.0;
                }

                // The first argument is always true here because the item is known to be alive.
                if (WildlifeAndAquaticSpecialist.shouldAllayDelayUnsafePickup(true, distItemToNearestHostile, distItemToHazard)) {
                    allay.m_6274_().m_21936_(MemoryModuleType.f_26332_);
                    allay.m_6274_().m_21936_(MemoryModuleType.f_26370_);
                    allay.m_21573_().m_26573_();
                    // lift gently upward above the unsafe item
                    Vec3 hoverOffset = computeAllayCombatSafeHoverOffset(allay.m_20186_(), wanted.m_20186_(), true);
                    // The second component holds yStep. It is zero when already high enough, in
                    // which case no impulse claim is made.
                    if (hoverOffset.f_82480_ > 0.0 && b.tryClaimImpulse(now)) {
                        Movement.impulse(allay, 0.0, hoverOffset.f_82480_, 0.0);
                    }
                    // Returning here skips the threat-based lift for this tick, so at most one
                    // lift impulse is attempted per tick.
                    return;
                }
            }

            // Even without item retrieval, rise above any nearby threat
            Vec3 threatPos = findNearestThreatPos(b, 10.0, now);
            if (threatPos != null) {
                // The threat position's middle component is the height to clear. A hazard position
                // from findNearestThreatPos counts the same as a hostile's position.
                Vec3 hoverOffset = computeAllayCombatSafeHoverOffset(allay.m_20186_(), threatPos.f_82480_, true);
                if (hoverOffset.f_82480_ > 0.0 && b.tryClaimImpulse(now)) {
                    Movement.impulse(allay, 0.0, hoverOffset.f_82480_, 0.0);
                }
            }
        }
    }
}
