package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.memory.DangerField;
import com.galnefen.tactics.TacticalPlanner;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Creeper combat tactics: fuse timing, lunges, ledge drops, pillar and barricade breaching,
 * and holding off so allies are not caught in the blast.
 */
public final class CreeperSpecialist {
    // shared scratch buffers, reused to avoid per-tick allocation
    private static final ArrayList<MobBrain> ALLY_BUF = new ArrayList<>();
    /**
     * Single shared cursor. Each check overwrites it before reading, so no earlier position is
     * relied on.
     */
    private static final BlockPos.MutableBlockPos CREEPER_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Results of evaluateStalkState.
     */
    public static final int STALK_COMMIT = 0;
    public static final int STALK_EVADE_GAZE = 1;
    public static final int STALK_BLINDSPOT = 2;

    private CreeperSpecialist() {}

    /** Returns true if the creeper is running an avoid goal or a cat or ocelot is within 6.5 blocks. */
    public static boolean isCreeperFleeingFeline(Creeper c) {
        // Any running avoid goal counts as fleeing
        for (WrappedGoal w : c.f_21345_.m_148105_()) {
            if (w.m_7620_() && w.m_26015_() instanceof AvoidEntityGoal) {
                return true;
            }
        }
        // Check if any feline is within 6.5 blocks of the creeper
        return !c.m_9236_().m_45976_(Ocelot.class, c.m_20191_().m_82400_(6.5)).isEmpty()
            || !c.m_9236_().m_45976_(Cat.class, c.m_20191_().m_82400_(6.5)).isEmpty();
    }

    /** Pure-logic: pick the stalk state from distance, the target's facing cosine, swelling and whether the target is busy. */
    public static int evaluateStalkState(double dist, double targetFacingCos, boolean swelling, boolean targetBusy) {
        // Swelling, being within 4 blocks or a busy target always commits, whatever the facing.
        if (swelling || dist <= 4.0 || targetBusy) return STALK_COMMIT;
        // A cosine of 0.68 is roughly within 47 degrees of the target's look direction.
        if (dist < 15.0 && targetFacingCos >= 0.68) return STALK_EVADE_GAZE; // target looking at it
        return STALK_BLINDSPOT;
    }

    /** Pure-logic: Should the creeper commit to a surprise lunge while its fuse is well along? */
    public static boolean shouldExecuteFuseLunge(int swellTicks, double dist, boolean safeGroundAhead, boolean safeFromFriendlyFire) {
        // The 4.2 upper bound matches the distance at which shouldAbortOutOfRangeSwell starts to
        // cancel a swell.
        return swellTicks >= 16 && dist >= 2.1 && dist <= 4.2 && safeGroundAhead && safeFromFriendlyFire;
    }

    /**
     * Pure-logic: a creeper that is in water should hold its fuse while its target is dry,
     * out of blast reach and not yet low on health.
     */
    public static boolean shouldDelayFuseInWater(boolean creeperInWater, boolean targetInWater, double distToTarget, double targetHpRatio) {
        return creeperInWater && !targetInWater && distToTarget > 2.3 && targetHpRatio > 0.35;
    }

    /** Pure-logic: decide whether creeper should destroy the blocks directly under the target's pillar. */
    public static boolean shouldBreachPillarBase(double hDist, double dy, boolean targetOnGround, boolean hasLos, boolean safeFromFriendlyFire) {
        // navDone is passed as false, so this overload always requires line of sight.
        return shouldBreachPillarBase(hDist, dy, targetOnGround, hasLos, false, safeFromFriendlyFire);
    }

    /** Pure-logic: decide whether creeper should destroy pillar supports, also when navigation ended right beside the pillar without LOS. */
    public static boolean shouldBreachPillarBase(double hDist, double dy, boolean targetOnGround, boolean hasLos, boolean navDone, boolean safeFromFriendlyFire) {
        // The overall limit is 2.0 blocks, but without line of sight, navigation must be done and
        // the creeper must be within 1.85. The target must stand 2.0 to 3.8 blocks above.
        return (hasLos || (navDone && hDist <= 1.85)) && targetOnGround && safeFromFriendlyFire && dy >= 2.0 && dy <= 3.8 && hDist <= 2.0;
    }

    /** Pure-logic: decide whether to blast through a wall between creeper and target. */
    public static boolean shouldBreachHorizontalBarricade(double hDist, double absDy, boolean navDoneOrColliding, boolean hurtRecently, boolean safeFromFriendlyFire) {
        return safeFromFriendlyFire && absDy <= 1.5 && hDist >= 0.8 && hDist <= 2.35
            && navDoneOrColliding && hurtRecently;
    }

    /** Pure-logic: scalar closing speed of target relative to creeper on the horizontal plane. */
    public static double computeTargetClosingSpeed(double creeperX, double creeperZ, double targetX, double targetZ, double targetVx, double targetVz) {
        // The vector runs from the target to the creeper, so a positive result means the target is
        // moving toward the creeper. For example, creeper (0,0), target (3,4) and velocity
        // (-0.3,-0.4) give (0.9+1.6)/5 = 0.5.
        double dx = creeperX - targetX;
        double dz = creeperZ - targetZ;
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Co-located positions have no direction, so the result is zero rather than dividing by
        // zero.
        if (hDist < 0.0001) return 0.0;
        // Dot product of target velocity with direction from target to creeper
        return (targetVx * dx + targetVz * dz) / hDist;
    }

    /** Pure-logic: target is out of sight but closing in — wait in ambush. */
    public static boolean shouldWaitInCornerAmbush(boolean hasLineOfSight, double dist, double targetClosingSpeed, boolean isSwelling) {
        return !hasLineOfSight && !isSwelling && dist >= 3.2 && dist <= 9.0 && targetClosingSpeed > 0.04;
    }

    /** Pure-logic: build a lateral weave step toward range when target is aiming with a bow/crossbow. */
    public static Vec3 computeRangedApproachWeave(double toTargetUx, double toTargetUz,
                                                   double dist, boolean targetAimingRanged,
                                                   double targetFacingCos, int weaveSign) {
        if (!targetAimingRanged || targetFacingCos <= 0.8 || dist < 4.5 || dist > 16.0) return Vec3.f_82478_;
        // Zero and positive values both turn to the same side; negative values turn to the other.
        int sign = weaveSign >= 0 ? 1 : -1;
        double rad = sign * Math.toRadians(38.0);
        double cos = Math.cos(rad);
        double sin = Math.sin(rad);
        // Rotates the unit direction by ±38 degrees. It stays unit length, so the step is always
        // 0.30 long. For example, (1,0) with sign +1 gives about (0.236, 0, 0.185).
        double wx = toTargetUx * cos - toTargetUz * sin;
        double wz = toTargetUx * sin + toTargetUz * cos;
        return new Vec3(wx * 0.30, 0.0, wz * 0.30);
    }

    /** Pure-logic: hold off while another creeper is already swelling near the target. */
    public static boolean shouldStaggerTandemCreeperDetonation(boolean isAnotherCreeperSwellingNearTarget, boolean amISwelling, double myDistToTarget) {
        return isAnotherCreeperSwellingNearTarget && !amISwelling && myDistToTarget <= 7.5;
    }

    /** Pure-logic: target raised its shield and faces us — close into blast range and bait the block. */
    public static boolean shouldBaitPlayerShield(double dist, boolean targetBlocking, double targetFacingCos, boolean isSwelling) {
        return !isSwelling && targetBlocking && targetFacingCos > 0.65 && dist >= 3.1 && dist <= 4.4;
    }

    /** Pure-logic: pre-ignite early when a target is charging in fast. */
    public static boolean shouldPreIgniteAgainstSprintRusher(double hDist, double targetClosingSpeed,
                                                             boolean hasLineOfSight, boolean safeFromFriendlyFire) {
        return hasLineOfSight && safeFromFriendlyFire && hDist >= 3.10 && hDist <= 4.60
            && targetClosingSpeed > 0.22;
    }

    /** Pure-logic: hard backStep away from a fast-closing rusher inside pre-swell timing band. */
    public static Vec3 computeAntiSprintBackstep(double toTargetUx, double toTargetUz,
                                                 double hDist, double targetClosingSpeed, boolean onGround) {
        // Combined with the rusher test in tickCombat, a backstep can only happen between 3.10 and
        // 4.40 horizontal blocks.
        if (!onGround || hDist < 2.80 || hDist > 4.40 || targetClosingSpeed <= 0.22) return Vec3.f_82478_;
        return new Vec3(-toTargetUx * 0.20, 0.06, -toTargetUz * 0.20);
    }

    /** Pure-logic: effective blast radius for ally-safety planning. */
    public static double computeCreeperBlastEffectiveRadius(boolean isPowered) {
        // This planning radius (4.2 or 6.8) differs from the danger radius registered at the end
        // of tickCombat (5.0 or 7.5).
        return isPowered ? 6.8 : 4.2;
    }

    /** Pure-logic: deny charged-creeper suicide rush into a cluster of hostile allies. */
    public static boolean shouldChargedCreeperPreserveAllies(boolean isPowered, int alliesInWideRadius,
                                                             double targetHpRatio, boolean targetBlocking) {
        return isPowered && alliesInWideRadius >= 2 && targetHpRatio > 0.25 && !targetBlocking;
    }

    /** Pure-logic: near-death creeper commits to suicide pressure. */
    public static boolean shouldCreeperDesperationCommit(double creeperHpRatio, double hDist,
                                                         boolean hasLineOfSight, boolean safeFromFriendlyFire) {
        return creeperHpRatio < 0.45 && hasLineOfSight && safeFromFriendlyFire && hDist >= 2.2 && hDist <= 6.0;
    }

    /** Pure-logic: surge impulse for desperation commit. */
    public static Vec3 computeDesperationSurgeImpulse(double toTargetUx, double toTargetUz,
                                                      double creeperHpRatio, double hDist, boolean onGround) {
        if (!onGround || creeperHpRatio >= 0.45 || hDist < 2.2 || hDist > 6.0) return Vec3.f_82478_;
        return new Vec3(toTargetUx * 0.24, 0.08, toTargetUz * 0.24);
    }

    /**
     * Pure-logic: pre-ignite while still on a high ledge if target is close horizontally and on the drop line.
     * Prevents the "walks off ledge, then starts fuse too late" failure mode.
     */
    public static boolean shouldCreeperPreIgniteOnLedgeDrop(double creeperAboveTargetY, double horizDist, boolean hasLineOfSight, boolean safeFromFriendlyFire) {
        return hasLineOfSight && safeFromFriendlyFire
            && creeperAboveTargetY >= 2.2 && creeperAboveTargetY <= 6.5
            && horizDist >= 0.4 && horizDist <= 3.8;
    }

    /** Pure-logic: directional step-off impulse when creeper stands on a ledge above the target. */
    public static Vec3 computeLedgeDropCommitImpulse(double toTargetUx, double toTargetUz,
                                                     double creeperAboveTargetY, double horizDist, boolean onGround) {
        // This band starts at 0.8 while the pre-ignite test accepts 0.4. Between 0.4 and 0.8 this
        // returns zero and no step-off happens.
        if (!onGround || creeperAboveTargetY < 2.2 || creeperAboveTargetY > 6.5 || horizDist < 0.8 || horizDist > 3.8) return Vec3.f_82478_;
        return new Vec3(toTargetUx * 0.24, 0.08, toTargetUz * 0.24);
    }

    /**
     * Pure-logic: allow in-air fuse immediately if target is very close underneath and in line of sight.
     * This enables "drop and explode" timing rather than waiting for a second ground lunge.
     */
    public static boolean shouldCreeperIgniteInAirDrop(boolean onGround, double creeperAboveTargetY, double horizDist,
                                                       boolean hasLineOfSight, boolean safeFromFriendlyFire) {
        return !onGround && hasLineOfSight && safeFromFriendlyFire
            && creeperAboveTargetY >= 1.0 && creeperAboveTargetY <= 5.5
            && horizDist <= 3.4;
    }

    /**
     * Pure-logic: if target drifted out of fuse range, avoid wasting a full explosion.
     * Caller should disarm quickly and re-approach instead of honoring a stale swell lock.
     */
    public static boolean shouldAbortOutOfRangeSwell(boolean isSwelling, boolean isIgnited,
                                                     double distToTarget, int swellTicks) {
        // Only swells under 22 ticks are aborted. Later ones are left to finish.
        return isSwelling && !isIgnited && distToTarget > 4.2 && swellTicks < 22;
    }

    /** Pure-logic: shoreline wading impulse so creeper can pressure targets across water/land boundaries. */
    public static Vec3 computeCreeperWaterShoreSwimImpulse(double toTargetUx, double toTargetUz,
                                                           boolean creeperInWater, boolean targetInWater,
                                                           double hDist) {
        if (!creeperInWater || targetInWater || hDist < 1.5 || hDist > 10.0) return Vec3.f_82478_;
        return new Vec3(toTargetUx * 0.16, 0.12, toTargetUz * 0.16);
    }

    /** Whether an ally creeper near the target is already swelling or ignited. */
    public static boolean hasSwellingCreeperAllyNear(MobBrain b, LivingEntity target, double radius) {
        return findSwellingCreeperAllyNear(b, target, radius) != null;
    }

    /** Find the ally creeper nearest to this mob that is swelling or ignited within radius of the target. */
    public static Creeper findSwellingCreeperAllyNear(MobBrain b, LivingEntity target, double radius) {
        if (b == null || target == null) return null;
        // ALLY_BUF is shared by this method and countNearbyHostileAllies. Callers must not hold it
        // across either call. It is cleared before and after use so no stale brains remain between
        // queries.
        ALLY_BUF.clear();
        b.ai.grid.query(target.m_20185_(), target.m_20186_(), target.m_20189_(), radius, ALLY_BUF);
        Creeper best = null;
        double bestDistSqr = Double.MAX_VALUE;
        double rSqr = radius * radius;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain other = ALLY_BUF.get(i);
            if (other == b || other.removed || !(other.mob instanceof Creeper oc)) continue;
            if (!oc.m_6084_() || (oc.m_32310_() <= 0 && !oc.m_32311_())) continue;
            // Rechecks the exact squared distance from the ally to the target against radius
            // squared. Of the ones that pass, the ally closest to this mob wins.
            if (oc.m_20280_(target) > rSqr) continue;
            double d2 = b.mob.m_20280_(oc);
            if (d2 < bestDistSqr) {
                bestDistSqr = d2;
                best = oc;
            }
        }
        ALLY_BUF.clear();
        return best;
    }

    /**
     * Probes 0.95 blocks ahead at feet level. The +0.1 keeps a creeper standing exactly on a block
     * top in the cell above it. The step-off cell and the cell above must be collision-free, and
     * the target's cell and the cell below must not hold the listed blocks, tag or fluid.
     */
    private static boolean isSafeLedgeDrop(Creeper c, LivingEntity target, double ux, double uz) {
        Level level = c.m_9236_();
        int edgeX = Mth.m_14107_(c.m_20185_() + ux * 0.95D);
        int edgeY = Mth.m_14107_(c.m_20186_() + 0.1D);
        int edgeZ = Mth.m_14107_(c.m_20189_() + uz * 0.95D);

        // The step-off cell and the one above it must be open.
        CREEPER_CURSOR.m_122178_(edgeX, edgeY, edgeZ);
        if (!level.m_8055_(CREEPER_CURSOR).m_60812_(level, CREEPER_CURSOR).m_83281_()) return false;
        CREEPER_CURSOR.m_122178_(edgeX, edgeY + 1, edgeZ);
        if (!level.m_8055_(CREEPER_CURSOR).m_60812_(level, CREEPER_CURSOR).m_83281_()) return false;

        int tx = Mth.m_14107_(target.m_20185_());
        int ty = Mth.m_14107_(target.m_20186_() + 0.1D);
        int tz = Mth.m_14107_(target.m_20189_());
        // The cell under the target is checked for the listed blocks and the fluid tag.
        CREEPER_CURSOR.m_122178_(tx, ty - 1, tz);
        BlockState ground = level.m_8055_(CREEPER_CURSOR);
        if (ground.m_60713_(Blocks.f_50450_) || ground.m_60713_(Blocks.f_50128_) || level.m_6425_(CREEPER_CURSOR).m_205070_(FluidTags.f_13132_)) {
            return false;
        }

        CREEPER_CURSOR.m_122178_(tx, ty, tz);
        BlockState at = level.m_8055_(CREEPER_CURSOR);
        if (at.m_204336_(BlockTags.f_13076_) || at.m_60713_(Blocks.f_50685_) || at.m_60713_(Blocks.f_152499_)
            || at.m_60713_(Blocks.f_50128_) || at.m_60713_(Blocks.f_50033_)) {
            return false;
        }
        return !level.m_6425_(CREEPER_CURSOR).m_205070_(FluidTags.f_13132_);
    }

    /**
     * Runs one combat tick for a creeper brain. target is dereferenced without a null check, and
     * non-creeper brains are ignored.
     */
    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        if (!(b.mob instanceof Creeper c)) return;

        if (isCreeperFleeingFeline(c)) {
            return; // leave the creeper to its flee behaviour
        }

        double dx = target.m_20185_() - c.m_20185_();
        double dy = target.m_20186_() - c.m_20186_();
        double dz = target.m_20189_() - c.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);
        double dist = Math.sqrt(c.m_20280_(target));
        // Max health is clamped to at least 1 so the ratio never divides by zero. Below 1, the
        // ratio is measured against 1.
        double creeperHpRatio = c.m_21223_() / Math.max(1.0f, c.m_21233_());
        double targetHpRatio = target.m_21223_() / Math.max(1.0f, target.m_21233_());
        double blastRadius = computeCreeperBlastEffectiveRadius(c.m_7090_());
        // Allies are counted around the creeper, not the target, within the same radius the
        // detonation-safety check uses.
        int allies = countNearbyHostileAllies(b, blastRadius);
        boolean safeFromFriendlyFire = TacticalPlanner.creeperSafeToDetonate(allies, targetHpRatio, target.m_21254_())
            && !shouldChargedCreeperPreserveAllies(c.m_7090_(), allies, targetHpRatio, target.m_21254_());

        // Not every path in this block returns. After the anti-sprint, pillar-breach,
        // barricade-breach, pillar-standoff and ledge branches, control falls through to the swell
        // checks below in the same tick. Only the tandem hold, the in-air ignition and the final
        // else branch return early.
        if (c.m_32310_() <= 0) {
            // Hold off and step away while an ally creeper near the target is already swelling.
            Creeper swellingAlly = !c.m_32311_() ? findSwellingCreeperAllyNear(b, target, 5.5) : null;
            if (swellingAlly != null && shouldStaggerTandemCreeperDetonation(true, false, dist)) {
                c.m_32283_(-1);
                b.suppressCreeperSwellUntil = now + 25L;
                b.pillarStandoffUntil = now + 25L;
                b.setTactic(Tactic.HOLD, now);
                // Pushes horizontally away from the swelling ally. The aDist > 0.1 check guards
                // the division. Backsteps are spaced at least 16 ticks apart.
                double adx = c.m_20185_() - swellingAlly.m_20185_();
                double adz = c.m_20189_() - swellingAlly.m_20189_();
                double aDist = Math.sqrt(adx * adx + adz * adz);
                // A powered ally needs a wider gap.
                double safeStandOff = swellingAlly.m_7090_() ? 7.5 : 5.0;
                if (aDist < safeStandOff && aDist > 0.1 && c.m_20096_() && now - b.lastBackstepTick >= 16L) {
                    double awayX = adx / aDist;
                    double awayZ = adz / aDist;
                    if (Movement.safeStep(c, awayX, awayZ) && b.tryClaimImpulse(now)) {
                        Movement.impulse(c, awayX * 0.28, 0.08, awayZ * 0.28);
                        b.lastBackstepTick = now;
                    }
                }
                return;
            }
            // dy is target minus creeper, so -dy is how far the creeper is above the target.
            if (!c.m_32311_() && shouldCreeperIgniteInAirDrop(c.m_20096_(), -dy, hDist, los, safeFromFriendlyFire)) {
                c.m_32283_(1);
                return;
            }

            // Enable waterborne shoreline pursuit for creeper when target is dry and close-ish.
            if (c.m_20069_() && !target.m_20069_() && hDist >= 1.5 && hDist <= 10.0 && now - b.lastLungeTick >= 14L) {
                // hDist is at least 1.5 here, so the division is safe.
                Vec3 swim = computeCreeperWaterShoreSwimImpulse(dx / hDist, dz / hDist, true, false, hDist);
                if (swim.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                    Movement.impulse(c, swim.f_82479_, swim.f_82480_, swim.f_82481_);
                    b.lastLungeTick = now;
                }
            }

            // Anti-sprint: if a fast rusher is closing in, pre-ignite and back off
            // so detonation happens as it arrives.
            Vec3 dm = target.m_20184_();
            // Remembered velocity is used unless both components are exactly zero. In that case
            // both x and z come from the live motion, never a mix of the two.
            double tvx = (b.memory.velX == 0.0 && b.memory.velZ == 0.0) ? dm.f_82479_ : b.memory.velX;
            double tvz = (b.memory.velX == 0.0 && b.memory.velZ == 0.0) ? dm.f_82481_ : b.memory.velZ;
            double closingSpeed = computeTargetClosingSpeed(c.m_20185_(), c.m_20189_(), target.m_20185_(), target.m_20189_(), tvx, tvz);
            boolean canGrief = c.m_9236_().m_46469_().m_46207_(GameRules.f_46132_);
            if (shouldPreIgniteAgainstSprintRusher(hDist, closingSpeed, los, safeFromFriendlyFire)) {
                // The rusher band is 3.10 to 4.60, but ignition happens only at 3.15 or closer.
                // Farther in the band, the creeper just backsteps.
                if (hDist <= 3.15) {
                    c.m_32283_(1);
                }
                if (c.m_20096_() && hDist > 0.1 && now - b.lastBackstepTick >= 16L) {
                    double ux = dx / hDist;
                    double uz = dz / hDist;
                    Vec3 back = computeAntiSprintBackstep(ux, uz, hDist, closingSpeed, true);
                    // safeStep is probed in the backstep direction, opposite to the target.
                    if (back.m_82556_() > 0.0001 && Movement.safeStep(c, -ux, -uz) && b.tryClaimImpulse(now)) {
                        Movement.impulse(c, back.f_82479_, back.f_82480_, back.f_82481_);
                        b.lastBackstepTick = now;
                    }
                }
            } else if (canGrief && shouldBreachPillarBase(hDist, dy, target.m_20096_(), los, c.m_21573_().m_26571_(), safeFromFriendlyFire)) {
                b.forceBreachSwellUntil = now + 35L;
                c.m_32283_(1);
                // The danger mark lasts 35 ticks, the same window as forceBreachSwellUntil.
                if (Cfg.hazards) b.ai.addDanger(c, c.m_20185_(), c.m_20186_(), c.m_20189_(), 5.5f, now + 35L, DangerField.KIND_CREEPER);
            } else if (canGrief && hDist > 0.1 && shouldBreachHorizontalBarricade(hDist, Math.abs(dy), c.m_21573_().m_26571_() || c.f_19862_, now - b.lastHurtTick <= 60L, safeFromFriendlyFire)
                    && ZombieSpecialist.hasSolidBarricadeBetween(c, dx / hDist, dz / hDist)) {
                b.forceBreachSwellUntil = now + 35L;
                c.m_32283_(1);
                if (Cfg.hazards) b.ai.addDanger(c, c.m_20185_(), c.m_20186_(), c.m_20189_(), 5.5f, now + 35L, DangerField.KIND_CREEPER);
            } else if (dy >= 2.2 && hDist < 3.5 && (c.m_21573_().m_26571_() || hDist < 2.2)) {
                // Target is elevated out of reach — hold a standoff and back away from the pillar
                b.pillarStandoffUntil = now + 45L;
                ZombieSpecialist.broadcastPillarTarget(b, target, now);
                if (hDist < 3.2 && hDist > 0.1 && c.m_20096_()) {
                    double awayX = -dx / hDist;
                    double awayZ = -dz / hDist;
                    if (Movement.safeStep(c, awayX, awayZ) && b.tryClaimImpulse(now)) {
                        Movement.impulse(c, awayX * 0.26, 0.0, awayZ * 0.26);
                        b.lastBackstepTick = now;
                    }
                }
            } else if (!c.m_32311_() && c.m_20096_() && shouldCreeperPreIgniteOnLedgeDrop(-dy, hDist, los, safeFromFriendlyFire)) {
                // Standing on a ledge above the target: step off toward it when the landing is safe.
                if (hDist > 0.1 && now - b.lastLungeTick >= 20L) {
                    double ux = dx / hDist;
                    double uz = dz / hDist;
                    if (isSafeLedgeDrop(c, target, ux, uz)) {
                        Vec3 drop = computeLedgeDropCommitImpulse(ux, uz, -dy, hDist, true);
                        if (drop.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                            Movement.impulse(c, drop.f_82479_, drop.f_82480_, drop.f_82481_);
                            b.lastLungeTick = now;
                        }
                    }
                }
            } else {
                // Without line of sight while holding, the creeper stops navigating and looks at a
                // predicted exit point. lostTicks is at least 2, and is 4 when noLosSince is
                // unset.
                if (!los && b.tactic == Tactic.HOLD) {
                    c.m_21573_().m_26573_();
                    long lostTicks = b.noLosSince > 0 ? Math.max(2L, now - b.noLosSince) : 4L;
                    Vec3 cornerAim = SkeletonSpecialist.computeCornerExitAimPoint(
                        new Vec3(b.memory.lastX, b.memory.lastY, b.memory.lastZ),
                        b.memory.velX, b.memory.velZ, lostTicks);
                    c.m_21563_().m_24950_(cornerAim.f_82479_, cornerAim.f_82480_, cornerAim.f_82481_, 30.0F, 30.0F);
                    return;
                }
                if (los && c.m_20096_() && hDist > 0.1) {
                    // Chase step to close distance/maintain pressure when not in fuse range.
                    double ux = dx / hDist;
                    double uz = dz / hDist;

                    // Desperation commit: near-death creeper surges in.
                    if (hDist >= 2.2 && hDist <= 6.0 && now - b.lastLungeTick >= 18L
                        && shouldCreeperDesperationCommit(creeperHpRatio, hDist, true, safeFromFriendlyFire)) {
                        Vec3 surge = computeDesperationSurgeImpulse(ux, uz, creeperHpRatio, hDist, true);
                        if (surge.m_82556_() > 0.0001
                                && Movement.safeStep(c, ux, uz)
                                && b.tryClaimImpulse(now)) {
                            Movement.impulse(c, surge.f_82479_, surge.f_82480_, surge.f_82481_);
                            b.lastLungeTick = now;
                            // Ignition follows the surge only when the creeper is already within
                            // 2.9 blocks.
                            if (hDist <= 2.9) c.m_32283_(1);
                            return;
                        }
                    }

                    // Ranged weave: when a ranged target aims at us, step off the straight line,
                    // alternating sides, so it has to re-aim.
                    boolean aimingRanged = target instanceof Player p && MobBrain.aimingRanged(p);
                    double facingCos = AIUtil.facing(target, c);
                    if (now - b.lastLungeTick >= 16L) {
                        Vec3 weave = computeRangedApproachWeave(ux, uz, dist, aimingRanged, facingCos, b.circleDir);
                        if (weave.m_82556_() > 0.0001) {
                            // The weave is normalised only for the safeStep probe. The impulse
                            // keeps its 0.30 magnitude.
                            double wLen = Math.sqrt(weave.f_82479_ * weave.f_82479_ + weave.f_82481_ * weave.f_82481_);
                            if (wLen > 0.001 && Movement.safeStep(c, weave.f_82479_ / wLen, weave.f_82481_ / wLen) && b.tryClaimImpulse(now)) {
                                Movement.impulse(c, weave.f_82479_, 0.0, weave.f_82481_);
                                b.lastLungeTick = now;
                                // circleDir flips only after a weave step is actually applied, so
                                // the next weave goes to the other side.
                                b.circleDir = -b.circleDir; // alternate every forced weave step
                                return;
                            }
                        }
                    }

                    // Trench/gap leap toward the target.
                    if (hDist >= 2.2 && hDist <= 7.5 && now - b.lastLungeTick >= 28L) {
                        // A result of zero means no leapable trench ahead.
                        int gap = Movement.detectLeapableTrench(c, ux, uz);
                        if (gap > 0) {
                            Vec3 leap = Movement.computeTrenchLeapImpulse(ux, uz, gap, dy);
                            if (leap.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                                Movement.impulse(c, leap.f_82479_, leap.f_82480_, leap.f_82481_);
                                b.lastLungeTick = now;
                                return;
                            }
                        }
                    }

                    // Stealth stalking creep: only when target is NOT facing us (facingCos < 0.1).
                    if (Cfg.creeperStealth && hDist > 3.5 && hDist < 10.0 && facingCos < 0.1 && now - b.lastLungeTick >= 28L) {
                        if (Movement.safeStep(c, ux, uz) && b.tryClaimImpulse(now)) {
                            Movement.impulse(c, ux * 0.16, 0.0, uz * 0.16);
                            b.lastLungeTick = now;
                        }
                    }
                }
                return;
            }
        }

        // Scales m_32320_(1.0f) by 28 and rounds, so 0.5 gives 14 and 0.6 gives 17. The 16, 18 and
        // 22 thresholds used for lunging, tandem yielding and aborting are all on this scale.
        int swellTicks = Math.round(c.m_32320_(1.0f) * 28.0f);
        if (!c.m_32311_()) {
            // Honor forceBreachSwellUntil — never abort a swell committed to block breaking.
            if (now >= b.forceBreachSwellUntil && shouldAbortOutOfRangeSwell(c.m_32310_() > 0, false, dist, swellTicks)) {
                c.m_32283_(-1);
                b.suppressCreeperSwellUntil = now + 10L;
                b.mob.m_21573_().m_5624_(target, 1.15);
                return;
            }
            Creeper swellingAlly = findSwellingCreeperAllyNear(b, target, 5.5);
            // When two creepers swell near the same target, this id comparison picks which one
            // yields. Only the one whose b.id is greater than the ally's m_19879_ value backs off,
            // and only before 18 swell ticks.
            if (swellingAlly != null && swellTicks < 18 && b.id > swellingAlly.m_19879_()) {
                c.m_32283_(-1);
                b.suppressCreeperSwellUntil = now + 25L;
                b.pillarStandoffUntil = now + 25L;
                b.setTactic(Tactic.HOLD, now);
                return;
            }
            // Defuse when allies would be caught in the blast, or when fusing in water against a dry target.
            boolean delayWater = shouldDelayFuseInWater(c.m_20069_(), target.m_20069_(), dist, targetHpRatio);
            // When allies are at risk, the creeper switches to a fresh flank. The water case only
            // defuses and keeps pressing toward the shore.
            if (!safeFromFriendlyFire || delayWater) {
                c.m_32283_(-1);
                b.suppressCreeperSwellUntil = now + 18L;
                if (!safeFromFriendlyFire) {
                    // Reset to 0 together with the switch to FLANK and a new flank point.
                    b.flankCooldownUntil = 0L;
                    b.setTactic(Tactic.FLANK, now);
                    b.shieldFlank = false;
                    b.flankPoint = TacticalPlanner.flankPoint(b, target, false);
                } else {
                    b.mob.m_21573_().m_5624_(target, 1.25);
                    if (hDist > 0.1 && now - b.lastLungeTick >= 14L) {
                        Vec3 swim = computeCreeperWaterShoreSwimImpulse(dx / hDist, dz / hDist, true, false, hDist);
                        if (swim.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                            Movement.impulse(c, swim.f_82479_, swim.f_82480_, swim.f_82481_);
                            b.lastLungeTick = now;
                        }
                    }
                }
                return;
            }
        }

        // The fuse lunge shares lastLungeTick with the other lunges and needs 20 ticks since the
        // last one.
        if (los && c.m_20096_() && hDist > 0.1 && now - b.lastLungeTick >= 20L) {
            double ux = dx / hDist;
            double uz = dz / hDist;
            boolean safeStep = Movement.safeStep(c, ux, uz);
            if (shouldExecuteFuseLunge(swellTicks, hDist, safeStep, safeFromFriendlyFire) && b.tryClaimImpulse(now)) {
                Movement.impulse(c, ux * 0.25, 0.08, uz * 0.25);
                b.lastLungeTick = now;
            }
        }

        if (Cfg.hazards && c.m_32310_() > 0) {
            // The danger mark is refreshed each tick while m_32310_ is positive and expires 20
            // ticks later.
            b.ai.addDanger(c, c.m_20185_(), c.m_20186_(), c.m_20189_(), c.m_7090_() ? 7.5f : 5.0f, now + 20L, DangerField.KIND_CREEPER);
        }
    }

    /**
     * Counts actively hostile, non-explosive brains around this mob within radius, using the
     * shared ALLY_BUF.
     */
    public static int countNearbyHostileAllies(MobBrain b, double radius) {
        ALLY_BUF.clear();
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), radius, ALLY_BUF);
        int count = 0;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain other = ALLY_BUF.get(i);
            // Skips itself, removed brains and mobs failing m_6084_.
            if (other == b || other.removed || !other.mob.m_6084_()) continue;
            // EXPLOSIVE-style brains are not counted as allies to protect.
            if (other.style == CombatStyle.EXPLOSIVE) continue;
            if (other.isActivelyHostile()) count++;
        }
        ALLY_BUF.clear();
        return count;
    }
}
