/*
 * Picks per-tick combat moves for pillagers, vindicators, spellcasting illagers and ravagers, each
 * driven by a MobBrain. The static predicates and vector builders near the top take only numbers
 * and flags and return booleans, bonuses or impulse vectors, so the imperative methods below can
 * reuse them. The spatial helpers scan nearby brains through the brain's grid into the shared
 * ALLY_BUF, clearing it both before and after each scan. tickCombat branches on the mob's type and
 * pushes it with Movement.impulse only after Movement.safeStep and b.tryClaimImpulse agree. It
 * throttles those pushes with tick stamps such as lastLungeTick and lastBackstepTick kept on the
 * brain. tickTacticalRanged handles bow and crossbow use and moves pillagers between HOLD,
 * REPOSITION, KITE and ENGAGE through b.setTactic.
 */
package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.memory.MobMemory;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Illager species specialist.
 *
 * <ul>
 *   <li><b>Pillager</b> — reload when the crossbow is empty, backstep from point-blank
 *       targets, sidestep blocked friendly-fire lanes, and fire from an elevated vantage
 *       under {@link Tactic#HOLD}.</li>
 *   <li><b>Vindicator</b> — escort allied Evokers, stunned Ravagers and raid captains;
 *       pincer around the target with squadmates; leap trenches via
 *       {@link Movement#detectLeapableTrench}; sprint-breach shielded or distracted targets.</li>
 *   <li><b>Evoker</b> — line up on fang corridors, step away from close targets after
 *       casting, and fall back to a bow when one is held.</li>
 *   <li><b>Ravager</b> — post-roar surge and charge impulses, suppressed while a rider
 *       is casting or loading a crossbow.</li>
 * </ul>
 *
 * <p>Spatial queries share a single reusable buffer (query → consume → clear).</p>
 */
public final class IllagerSpecialist {

    /**
     * The constructor is private and every member is static, so the class is never instantiated.
     */
    private IllagerSpecialist() {}

    /** Bit flag: bodyguard intercept triggered for an allied Evoker. */
    public static final int ESCORT_EVOKER = 1;
    /** Bit flag: bodyguard intercept triggered for a stunned allied Ravager. */
    public static final int ESCORT_RAVAGER = 2;
    /** Bit flag: bodyguard intercept triggered for an allied raid captain. */
    public static final int ESCORT_CAPTAIN = 4;

    /** Reusable spatial-grid query buffer; cleared after every use. */
    private static final ArrayList<MobBrain> ALLY_BUF = new ArrayList<>();
    /** Reusable block cursor for headroom checks. */
    private static final BlockPos.MutableBlockPos ILLAGER_CURSOR = new BlockPos.MutableBlockPos();

    // ════════════════════════════════════ PURE CORE ════════════════════════════════════

    /** Pillager reload-in-cover predicate: reloads when the crossbow is empty, the target is
     *  in sight and within range (a wider range at low HP). */
    public static boolean shouldPillagerReloadInCover(
            boolean crossbowCharged, boolean isChargingCrossbow,
            double dist, boolean hasLineOfSight, double hpRatio) {
        // A loaded crossbow or a lost line of sight rejects at once, whatever the distance.
        if (crossbowCharged || !hasLineOfSight) return false;
        // Health below 60% widens the reload range. With hpRatio 0.5 and dist 16 the result is
        // true (16 < 18); with hpRatio 0.8 it is false (16 ≥ 15).
        double maxDist = hpRatio < 0.6 ? 18.0 : 15.0;
        // Past the guard above crossbowCharged is false, so this line's outcome depends on dist
        // alone.
        return (isChargingCrossbow || !crossbowCharged) && dist < maxDist;
    }

    /**
     * Audits the current state of a pillager's crossbow items.
     */
    public static boolean isCrossbowCharged(Mob mob) {
        // A null mob counts as not charged.
        if (mob == null) return false;
        // Both hands are checked, in the same main/off pairing that tickCombat uses with
        // InteractionHand. Either stack passing CrossbowItem.m_40932_ is enough.
        return net.minecraft.world.item.CrossbowItem.m_40932_(mob.m_21205_())
                || net.minecraft.world.item.CrossbowItem.m_40932_(mob.m_21206_());
    }

    /**
     * Indicates if an entity is presently charging a crossbow for a shot.
     */
    public static boolean isChargingCrossbow(Mob mob) {
        // The Pillager-only flag is tried first. A null mob fails the instanceof test and falls
        // through to the null guard below.
        if (mob instanceof net.minecraft.world.entity.monster.Pillager p && p.m_33309_()) {
            return true;
        }
        // For any other mob, when m_6117_ holds, the answer is whether the stack from m_21211_ is
        // a CrossbowItem; otherwise it is false.
        if (mob != null && mob.m_6117_()) {
            return mob.m_21211_().m_41720_() instanceof CrossbowItem;
        }
        return false;
    }

    /** Vindicator priority bonus for shielded / bow-using / escorting targets. */
    public static double vindicatorTargetPriorityBonus(
            boolean targetBlockingWithShield,
            boolean targetDrawingBowOrCrossbow,
            double dist, boolean isEscortingEvoker) {
        // The bonuses add. A shielding target at 8 blocks while escorting gives 2.4 + 2.0 = 4.4. A
        // bow-drawing target at 13 blocks adds nothing because it is past the 12-block cap.
        double bonus = 0.0;
        if (targetBlockingWithShield && dist <= 9.0) bonus += 2.4;
        if (targetDrawingBowOrCrossbow && dist <= 12.0) bonus += 1.6;
        if (isEscortingEvoker) bonus += 2.0;
        return bonus;
    }

    /** Vindicator sprint-lunge breach predicate. */
    public static boolean shouldVindicatorSprintBreach(double dist, boolean targetBlocking,
            boolean targetUsingRangedOrConsumable, boolean onGround) {
        // Both bounds are inclusive (2.2 to 5.8). The target must also be blocking or busy with a
        // ranged weapon or a consumable, and the vindicator must be grounded.
        return onGround && dist >= 2.2 && dist <= 5.8
                && (targetBlocking || targetUsingRangedOrConsumable);
    }

    /** Evoker safe-backoff predicate. */
    public static boolean shouldEvokerKiteEarly(double dist, boolean isCastingSpell, double hpRatio) {
        // Mid-cast the evoker never kites early.
        if (isCastingSpell) return false;
        // Kiting always starts inside 8.5 blocks. Between 8.5 and 11 it starts only below 65% HP,
        // so dist 10 with hpRatio 0.5 gives true and with 0.8 gives false.
        return dist < 8.5 || (dist < 11.0 && hpRatio < 0.65);
    }

    /** Evoker hard-stop predicate. */
    public static boolean shouldEvokerHoldForSpellcast(boolean isCastingSpell, double hpRatio, double dist) {
        // Outside a cast the result is always false. During a cast the evoker keeps holding unless
        // the target is closer than 3 blocks and HP is below 35%. dist 2 with hpRatio 0.3 gives
        // false, and the same dist with hpRatio 0.5 gives true.
        return isCastingSpell && (dist >= 3.0 || hpRatio >= 0.35);
    }

    /**
     * Evaluates if a defender should intercept an attacker near an allied Evoker.
     *
     * @param distToEvoker defender-to-Evoker distance
     * @param attackerDistToEvoker attacker-to-Evoker distance
     * @param evokerHpRatio Evoker [0, 1] HP ratio
     * @return true when intercept conditions are satisfied
     */
    public static boolean shouldBodyguardInterceptForEvoker(
            double distToEvoker, double attackerDistToEvoker, double evokerHpRatio) {
        // A defender more than 16 blocks from the evoker never intercepts.
        if (distToEvoker > 16.0) return false;
        // A wounded evoker widens the trigger radius. With evokerHpRatio 0.5 an attacker at 9
        // blocks triggers (9 ≤ 10.5), but at full health it does not (9 > 7.5).
        final double triggerDist = evokerHpRatio < 0.7 ? 10.5 : 7.5;
        return attackerDistToEvoker <= triggerDist;
    }

    /**
     * Calculates the velocity impulse to charge a ravager at the target.
     *
     * @param currentHorizontalSpeed ravager's current horizontal velocity magnitude
     * @param onGround true if ravager is touching the ground
     * @return directional charge impulse vector
     */
    public static Vec3 computeRavagerChargeImpulse(
            Vec3 ravagerPos, Vec3 targetPos, double currentHorizontalSpeed, boolean onGround) {
        // Airborne ravagers, and those already moving horizontally at 0.28 or more, get the zero
        // vector.
        if (!onGround || currentHorizontalSpeed >= 0.28) return Vec3.f_82478_;
        if (ravagerPos == null || targetPos == null) return Vec3.f_82478_;
        final double dx = targetPos.f_82479_ - ravagerPos.f_82479_;
        final double dz = targetPos.f_82481_ - ravagerPos.f_82481_;
        final double hDist = Math.sqrt(dx * dx + dz * dz);
        // Only targets 3.2 to 9.5 blocks away horizontally get a charge; nearer or farther ones
        // yield zero.
        if (hDist < 3.2 || hDist > 9.5) return Vec3.f_82478_;
        // Dividing by hDist makes the impulse exactly 0.36 long. For dx 3 and dz 4, hDist is 5,
        // scale is 0.072 and the result is (0.216, 0, 0.288).
        final double scale = 0.36 / hDist;
        return new Vec3(dx * scale, 0.0, dz * scale);
    }

    /** Evoker Fang cross-line placement score. */
    public static double computeEvokerFangLineScore(double dist, boolean hasLineOfSight,
            boolean hasFrontlineEscort, double hpRatio) {
        // Without line of sight the score is zero.
        if (!hasLineOfSight) return 0.0;
        // Outside 5.5 to 10.5 blocks, or below 45% HP, the score is also zero.
        if (dist < 5.5 || dist > 10.5 || hpRatio < 0.45) return 0.0;
        // The centre bonus peaks at 1 when dist is 7.5 and falls to 0 at either band edge, so the
        // Math.max clamp never bites inside the band.
        final double centerBonus = 1.0 - Math.abs(dist - 7.5) / 3.0;
        // At dist 7.5 with an escort the score is 1.15 + 0.25 + 0.2 = 1.6. At dist 9 without one
        // it is 1.15 + 0.25 × 0.5 = 1.275.
        return 1.15 + 0.25 * Math.max(0.0, centerBonus) + (hasFrontlineEscort ? 0.2 : 0.0);
    }

    /**
     * Line-spread formation bracket for Pillager packs.
     *
     * @param toTargetUx horizontal unit vector x
     * @param toTargetUz horizontal unit vector z
     * @param squadIndex deterministic membership order scalar
     * @param squadSize total squad member count
     * @return perpendicular broadside anchor vector offset
     */
    public static Vec3 computePillagerLineSpread(double toTargetUx, double toTargetUz,
            int squadIndex, int squadSize) {
        // A squad of one gets no offset.
        if (squadSize <= 1) return Vec3.f_82478_;
        // Even squad indices take side +1 and odd indices take −1, so members alternate flanks.
        final int side = (squadIndex & 1) == 0 ? 1 : -1;
        // Each pair of indices shares a tier. Indices 0 and 1 sit 1.35 out, and indices 2 and 3
        // sit 2.7 out.
        final double tier = 1.35 * (1 + (squadIndex >> 1));
        // (−uz, ux) is the target direction turned a quarter turn. With ux 1 and uz 0, index 0
        // gets (0, 0, 1.35) and index 1 gets (0, 0, −1.35).
        return new Vec3(-toTargetUz * side * tier, 0.0, toTargetUx * side * tier);
    }

    /** Should a defender intercept near a stunned allied Ravager? */
    public static boolean shouldScreenStunnedRavager(double distToRavager,
            int ravagerStunnedTicks, double attackerDistToRavager) {
        // All three limits must hold, and both distance limits are inclusive.
        return ravagerStunnedTicks > 0 && distToRavager <= 14.0
                && attackerDistToRavager <= 6.5;
    }

    /**
     * Charge impulse immediately following a roar.
     * @param roarTick current roar tick; active for ticks 1 through 6.
     * @return horizontal impulse pointing straight toward the target.
     */
    public static Vec3 computePostRoarSurgeImpulse(Vec3 ravagerPos, Vec3 targetPos,
            int roarTick, boolean onGround) {
        // The surge exists only for roar ticks 1 through 6, and only on the ground.
        if (!onGround || roarTick < 1 || roarTick > 6) return Vec3.f_82478_;
        if (ravagerPos == null || targetPos == null) return Vec3.f_82478_;
        final double dx = targetPos.f_82479_ - ravagerPos.f_82479_;
        final double dz = targetPos.f_82481_ - ravagerPos.f_82481_;
        final double hDist = Math.sqrt(dx * dx + dz * dz);
        // The horizontal band is 2.5 to 11 blocks, wider than the 3.2 to 9.5 charge band.
        if (hDist < 2.5 || hDist > 11.0) return Vec3.f_82478_;
        // The result is normalised to length 0.38, slightly stronger than the 0.36 charge impulse.
        final double scale = 0.38 / hDist;
        return new Vec3(dx * scale, 0.0, dz * scale);
    }

    /**
     * Computes defensive step vectors when an enemy approaches closely.
     */
    public static Vec3 computePillagerPointBlankBackstep(double toTargetUx, double toTargetUz,
            double hDist, boolean crossbowCharged, boolean onGround, int sideDir) {
        // The backstep needs a loaded crossbow, solid ground and a target between 0.5 and 3.4
        // blocks, with the upper bound exclusive.
        if (!onGround || !crossbowCharged || hDist < 0.5 || hDist >= 3.4) {
            return Vec3.f_82478_;
        }
        // Zero or any positive sideDir counts as +1, and any negative value as −1.
        final int side = sideDir >= 0 ? 1 : -1;
        // The step is 0.28 straight back, 0.14 sideways and a 0.08 lift. With ux 1, uz 0 and side
        // 1 it is (−0.28, 0.08, 0.14).
        return new Vec3(
                -toTargetUx * 0.28 - toTargetUz * side * 0.14,
                0.08,
                -toTargetUz * 0.28 + toTargetUx * side * 0.14);
    }

    /** Calculates leader prioritization bonus for frontline support. */
    public static double computeRaidCaptainEscortBonus(boolean isEscortingCaptain,
            double distToCaptain, double attackerDistToCaptain) {
        // Not escorting, being more than 15 blocks from the captain, or an attacker more than 7
        // blocks from it gives no bonus.
        if (!isEscortingCaptain
                || distToCaptain > 15.0
                || attackerDistToCaptain > 7.0) {
            return 0.0;
        }
        // The bonus is flat; distance does not scale it.
        return 1.9;
    }

    /** Backstep vector from a Fang attack line to restart safe kiting ranges. */
    public static Vec3 computeEvokerPostCastReposition(double toTargetUx, double toTargetUz,
            double hDist, boolean isCastingSpell, boolean onGround, int sideDir) {
        // The window is 1.5 to under 9 blocks, and the step is refused during a cast or off the
        // ground.
        if (!onGround || isCastingSpell || hDist < 1.5 || hDist >= 9.0) return Vec3.f_82478_;
        final int side = sideDir >= 0 ? 1 : -1;
        // This step is weaker backward (0.24) but wider sideways (0.18) than the pillager
        // backstep, with the same 0.08 lift.
        return new Vec3(
                -toTargetUx * 0.24 - toTargetUz * side * 0.18,
                0.08,
                -toTargetUz * 0.24 + toTargetUx * side * 0.18);
    }

    /** Vindicator pincer arc lateral offset vector. */
    public static Vec3 computeVindicatorPincerOffset(double toTargetUx, double toTargetUz,
            double hDist, int squadIndex, int squadSize) {
        // The pincer needs at least two squad members and a target 2 to 6.5 blocks away.
        if (squadSize < 2 || hDist < 2.0 || hDist > 6.5) return Vec3.f_82478_;
        // Index parity picks the side, as in the line spread. Here the offset stays at 1.15 for
        // every index instead of growing by tier.
        final int side = (squadIndex & 1) == 0 ? 1 : -1;
        return new Vec3(-toTargetUz * side * 1.15, 0.0, toTargetUx * side * 1.15);
    }

    /** Coordinated pack target scoring. */
    public static double pillagerFocusFireBonus(boolean isSquadLeaderTarget,
            boolean targetUnshieldedOrVulnerable, double dist) {
        // Beyond 16 blocks nothing is added; inside, the bonus ranges from 0 to 2.0.
        if (dist > 16.0) return 0.0;
        return (isSquadLeaderTarget ? 1.2 : 0.0)
                + (targetUnshieldedOrVulnerable ? 0.8 : 0.0);
    }

    /** Evoker hold predicate while Vexes screen the target. */
    public static boolean shouldEvokerHoldBehindVexScreen(int activeVexesNearTarget,
            double dist, boolean isCastingSpell, boolean hasLineOfSight) {
        // The evoker holds only out of a cast, with sight of the target, while at least one vex is
        // counted, and with the target 6 to 13.5 blocks away.
        return !isCastingSpell && hasLineOfSight && activeVexesNearTarget >= 1
                && dist >= 6.0 && dist <= 13.5;
    }

    /** Vantage hold predicate that also requires a charged crossbow. */
    public static boolean shouldPillagerHoldElevatedVantage(boolean crossbowCharged,
            double pillagerY, double targetY, double horizDist, boolean hasLineOfSight) {
        // This overload adds the loaded-crossbow requirement, then defers to the geometric test
        // below.
        return crossbowCharged
                && shouldPillagerHoldElevatedVantage(pillagerY, targetY, horizDist, hasLineOfSight);
    }

    /** Crossbow-state-independent vantage predicate. */
    public static boolean shouldPillagerHoldElevatedVantage(double pillagerY, double targetY,
            double horizDist, boolean hasLineOfSight) {
        // The pillager must stand at least 2 blocks above the target, 5.5 to 16 blocks away
        // horizontally, with line of sight.
        return hasLineOfSight && pillagerY - targetY >= 2.0
                && horizDist >= 5.5 && horizDist <= 16.0;
    }

    /** Small lateral step that lines the Evoker up on an axis with the target for fang lines. */
    public static Vec3 computeEvokerCorridorFangAlignStep(double dx, double dz,
            boolean hasLos, boolean readyForFangs) {
        // No line of sight, or not being ready for fangs, gives no step.
        if (!hasLos || !readyForFangs) return Vec3.f_82478_;
        final double hDist = Math.sqrt(dx * dx + dz * dz);
        // The range gate is 5 to 10.5 blocks, slightly wider at the near end than the fang score
        // band.
        if (hDist < 5.0 || hDist > 10.5) return Vec3.f_82478_;
        final double absX = Math.abs(dx);
        final double absZ = Math.abs(dz);
        // When |dx| < |dz| the target lies mostly along z, so only the small x offset is trimmed,
        // and the reverse otherwise.
        if (absX < absZ) {
            // The step moves 0.2 toward the target's side of the minor axis, shrinking that
            // offset. With dx 0.8 and dz 7 it is (0.2, 0, 0). A minor offset below 0.35 or above
            // 1.4 gets no step.
            if (absX >= 0.35 && absX <= 1.4) return new Vec3(Math.copySign(0.2, dx), 0.0, 0.0);
        } else if (absZ >= 0.35 && absZ <= 1.4) return new Vec3(0.0, 0.0, Math.copySign(0.2, dz));
        return Vec3.f_82478_;
    }

    /** Vindicator escort bonus computed from protected-ally bits. */
    public static double computeVindicatorEscortMaskBonus(int escortMask) {
        // Only the ravager bit (2.2) and the captain bit (1.9) count here, so mask 6 gives 4.1 and
        // the evoker bit alone gives 0.
        return ((escortMask & ESCORT_RAVAGER) != 0 ? 2.2 : 0.0)
                + ((escortMask & ESCORT_CAPTAIN) != 0 ? 1.9 : 0.0);
    }

    /** Ravager roar surge isolation predicate when piloted by spellcaster/crossbow rider. */
    public static boolean shouldRavagerSuppressRoarSurgeForRider(boolean isVehicle,
            boolean riderIsCastingOrChargingCrossbow, double hDist) {
        // Suppression needs a passenger that is busy, and the target more than 4.5 blocks away.
        return isVehicle && riderIsCastingOrChargingCrossbow && hDist > 4.5;
    }

    /** Force gate predicting whether an impulse is allowed in this specific tick. */
    public static boolean shouldRavagerApplyImpulse(int stunnedTick, int roarTick,
            boolean isPostRoarSurge) {
        // A stun, or any roar tick above 1, blocks both impulse kinds.
        if (stunnedTick > 0 || roarTick > 1) return false;
        // Surge mode passes only on roar tick exactly 1, and charge mode only on ticks 0 or below,
        // so the two never pass on the same tick.
        return isPostRoarSurge ? roarTick == 1 : roarTick <= 0;
    }

    /** Pillager elevated vantage gate once patience clock lands. */
    public static boolean shouldPillagerHoldVantageFire(boolean crossbowCharged, boolean isHoldTactic,
            boolean hasLineOfSight, long ticksInTactic) {
        // All four must hold, and the tactic must have lasted at least 15 ticks.
        return crossbowCharged && isHoldTactic && hasLineOfSight && ticksInTactic >= 15L;
    }

    /** Exit criteria restoring aggressive combat tactics post-bracketing. */
    public static boolean shouldPillagerExitRepositionToEngage(boolean crossbowCharged,
            boolean friendlyFireBlocked, long ticksInReposition) {
        // Leaving REPOSITION needs a loaded crossbow, a clear lane and at least 12 ticks in the
        // tactic.
        return crossbowCharged && !friendlyFireBlocked && ticksInReposition >= 12L;
    }

    /** Gate for the Vindicator pincer path override. */
    public static boolean shouldApplyVindicatorPincerMove(int squadSize, double hDist,
            boolean isEngageTactic, boolean isWalkableDest) {
        // The distance window 3.5 to 6.5 is narrower than the one computeVindicatorPincerOffset
        // accepts (2 to 6.5).
        return squadSize >= 2 && isEngageTactic && hDist >= 3.5 && hDist <= 6.5 && isWalkableDest;
    }

    /** True when the target is close enough to an allied Evoker to warrant a bodyguard intercept. */
    public static boolean isTargetThreateningAlliedEvoker(MobBrain b, LivingEntity target) {
        // Null inputs give false before the shared buffer is touched.
        if (b == null || target == null) return false;
        // ALLY_BUF is shared by every scan in this class, so it is emptied before querying.
        ALLY_BUF.clear();
        // The grid is queried in a radius of 16 around the defender, the same cap
        // shouldBodyguardInterceptForEvoker applies.
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), 16.0, ALLY_BUF);
        boolean intercept = false;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain ally = ALLY_BUF.get(i);
            // The scan skips the defender itself, removed brains, non-Evokers and Evokers failing
            // m_6084_.
            if (ally == b || ally.removed || !(ally.mob instanceof Evoker evoker)
                    || !evoker.m_6084_()) continue;
            // m_20280_ gives a squared distance, so a square root is taken before comparing it
            // against block thresholds.
            final double distToEvoker = Math.sqrt(b.mob.m_20280_(evoker));
            final double attackerDist = Math.sqrt(target.m_20280_(evoker));
            // The divisor is kept at 1 or more, so a maximum health below 1 cannot inflate the
            // ratio.
            final double evokerHpRatio = evoker.m_21223_() / Math.max(1.0f, evoker.m_21233_());
            if (shouldBodyguardInterceptForEvoker(distToEvoker, attackerDist, evokerHpRatio)) {
                intercept = true;
                // The first qualifying Evoker settles the answer.
                break;
            }
        }
        // Clearing after use leaves no brain references behind for the next scan.
        ALLY_BUF.clear();
        return intercept;
    }

    /**
     * The scan looks in a radius of 14 around the defender for a stunned allied Ravager that the
     * target is within 6.5 blocks of, and clears ALLY_BUF before and after.
     */
    public static boolean isTargetThreateningStunnedRavager(MobBrain b, LivingEntity target) {
        if (b == null || target == null) return false;
        ALLY_BUF.clear();
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), 14.0, ALLY_BUF);
        boolean screen = false;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain ally = ALLY_BUF.get(i);
            if (ally == b || ally.removed || !(ally.mob instanceof Ravager ravager)
                    || !ravager.m_6084_()) continue;
            final int stunnedTicks = ravager.m_33364_();
            // Ravagers that are not stunned are skipped before any distance math.
            if (stunnedTicks <= 0) continue;
            final double distToRavager = Math.sqrt(b.mob.m_20280_(ravager));
            final double attackerDist = Math.sqrt(target.m_20280_(ravager));
            if (shouldScreenStunnedRavager(distToRavager, stunnedTicks, attackerDist)) {
                screen = true;
                break;
            }
        }
        ALLY_BUF.clear();
        return screen;
    }

    /**
     * The scan looks in a radius of 15 around the defender for an allied Raider passing m_33067_
     * that the target is within 7 blocks of.
     */
    public static boolean isTargetThreateningRaidCaptain(MobBrain b, LivingEntity target) {
        if (b == null || target == null) return false;
        ALLY_BUF.clear();
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), 15.0, ALLY_BUF);
        boolean threatened = false;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain ally = ALLY_BUF.get(i);
            if (ally == b || ally.removed || !(ally.mob instanceof Raider raider)
                    || !raider.m_6084_() || !raider.m_33067_()) continue;
            final double distToCaptain = Math.sqrt(b.mob.m_20280_(raider));
            final double attackerDist = Math.sqrt(target.m_20280_(raider));
            // Passing true leaves only the two distance limits of computeRaidCaptainEscortBonus to
            // decide.
            if (computeRaidCaptainEscortBonus(true, distToCaptain, attackerDist) > 0.0) {
                threatened = true;
                break;
            }
        }
        ALLY_BUF.clear();
        return threatened;
    }

    /**
     * Vexes are counted around the target rather than around the caller, excluding the caller's
     * own brain and removed brains.
     */
    public static int countActiveVexesNearTarget(MobBrain b, LivingEntity target, double radius) {
        // Null inputs give a count of 0.
        if (b == null || target == null) return 0;
        ALLY_BUF.clear();
        b.ai.grid.query(target.m_20185_(), target.m_20186_(), target.m_20189_(), radius, ALLY_BUF);
        int count = 0;
        // Squared distances are compared with radius squared, so only vexes truly within radius of
        // the target count, whatever the grid hands back.
        final double rSqr = radius * radius;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain other = ALLY_BUF.get(i);
            if (other == b || other.removed || !(other.mob instanceof Vex vex) || !vex.m_6084_()) continue;
            if (vex.m_20280_(target) <= rSqr) count++;
        }
        ALLY_BUF.clear();
        return count;
    }

    // ════════════════════════════════════ IMPERATIVE ════════════════════════════════════

    /**
     * Single-pass spatial scan that computes the Vindicator target-priority bits.
     * Returns {@link #ESCORT_EVOKER}, {@link #ESCORT_RAVAGER}, and/or
     * {@link #ESCORT_CAPTAIN} bitmask.
     */
    public static int evaluateVindicatorEscortMask(MobBrain b, LivingEntity target) {
        // Null inputs give an empty mask.
        if (b == null || target == null) return 0;
        ALLY_BUF.clear();
        // One 16-block query feeds all three checks, replacing three separate scans.
        b.ai.grid.query(b.mob.m_20185_(), b.mob.m_20186_(), b.mob.m_20189_(), 16.0, ALLY_BUF);
        int mask = 0;
        for (int i = 0, n = ALLY_BUF.size(); i < n; i++) {
            MobBrain ally = ALLY_BUF.get(i);
            // Self, removed brains and mobs failing m_6084_ are skipped for every bit.
            if (ally == b || ally.removed || !ally.mob.m_6084_()) continue;
            // The Evoker test runs only until its bit is set. Because of the else-if below, an
            // Evoker is never also tried as a Ravager.
            if ((mask & ESCORT_EVOKER) == 0 && ally.mob instanceof Evoker evoker) {
                final double distToEvoker = Math.sqrt(b.mob.m_20280_(evoker));
                final double attackerDist = Math.sqrt(target.m_20280_(evoker));
                final double evokerHpRatio = evoker.m_21223_()
                        / Math.max(1.0f, evoker.m_21233_());
                if (shouldBodyguardInterceptForEvoker(distToEvoker, attackerDist, evokerHpRatio)) {
                    mask |= ESCORT_EVOKER;
                }
            } else if ((mask & ESCORT_RAVAGER) == 0 && ally.mob instanceof Ravager ravager) {
                // A Ravager counts only while its stun counter is positive.
                final int stunnedTicks = ravager.m_33364_();
                if (stunnedTicks > 0) {
                    final double distToRavager = Math.sqrt(b.mob.m_20280_(ravager));
                    // The 14-block gate on the defender's distance is checked before the attacker
                    // distance is computed.
                    if (distToRavager <= 14.0) {
                        final double attackerDist = Math.sqrt(target.m_20280_(ravager));
                        if (shouldScreenStunnedRavager(distToRavager, stunnedTicks, attackerDist)) {
                            mask |= ESCORT_RAVAGER;
                        }
                    }
                }
            }
            // This check sits outside the type branches, so a single Raider passing m_33067_ can
            // set the captain bit in the same pass as the Evoker bit.
            if ((mask & ESCORT_CAPTAIN) == 0 && ally.mob instanceof Raider raider && raider.m_33067_()) {
                final double distToCaptain = Math.sqrt(b.mob.m_20280_(raider));
                // The 15-block gate on the defender's distance is checked before the attacker
                // distance is computed.
                if (distToCaptain <= 15.0) {
                    final double attackerDist = Math.sqrt(target.m_20280_(raider));
                    if (computeRaidCaptainEscortBonus(true, distToCaptain, attackerDist) > 0.0) {
                        mask |= ESCORT_CAPTAIN;
                    }
                }
            }
            // The scan stops once all three bits are set (mask 7).
            if (mask == (ESCORT_EVOKER | ESCORT_RAVAGER | ESCORT_CAPTAIN)) break;
        }
        // The buffer is emptied so the next scan starts clean.
        ALLY_BUF.clear();
        return mask;
    }

    /**
     * Dispatches on the mob's type, and each branch returns, so only one species routine runs per
     * call. b and target are dereferenced without null checks, so callers must supply both. now is
     * the tick that all the cooldown fields on the brain are compared against.
     */
    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        Mob mob = b.mob;
        // A mob failing m_6084_ does nothing this tick.
        if (!mob.m_6084_()) return;

        if (mob instanceof Pillager pillager) {
            final boolean charged = isCrossbowCharged(pillager);
            final boolean charging = isChargingCrossbow(pillager);
            final double dist = Math.sqrt(pillager.m_20280_(target));
            // The divisor is kept at 1 or more, as in the scan helpers.
            final double hpRatio = pillager.m_21223_() / Math.max(1.0f, pillager.m_21233_());

            // Reloading wins over backstepping and lane-dodging, because the three pillager
            // actions form an if/else-if chain.
            if (shouldPillagerReloadInCover(charged, charging, dist, los, hpRatio)) {
                // The main hand is preferred, and a pillager with no crossbow in either hand gets
                // null and does nothing.
                InteractionHand hand = (pillager.m_21205_().m_41720_() instanceof net.minecraft.world.item.CrossbowItem)
                        ? InteractionHand.MAIN_HAND
                        : (pillager.m_21206_().m_41720_() instanceof net.minecraft.world.item.CrossbowItem)
                                ? InteractionHand.OFF_HAND : null;
                // Item use starts only if none is under way, so a reload already in progress is
                // not restarted.
                if (hand != null && !pillager.m_6117_()) {
                    pillager.m_6672_(hand);
                    pillager.m_6136_(true);
                }
            } else if (charged && pillager.m_20096_()
                    && dist >= 0.5 && dist < 3.4 && now - b.lastBackstepTick >= 18L) {
                final double dx = target.m_20185_() - pillager.m_20185_();
                final double dz = target.m_20189_() - pillager.m_20189_();
                final double hDist = Math.sqrt(dx * dx + dz * dz);
                // dist includes height, so the horizontal distance is rechecked against the same
                // 0.5 to 3.4 window before dividing by it.
                if (hDist >= 0.5 && hDist < 3.4) {
                    final Vec3 back = computePillagerPointBlankBackstep(
                            dx / hDist, dz / hDist, hDist, true, true, b.circleDir);
                    final double bLen = Math.sqrt(back.f_82479_ * back.f_82479_
                            + back.f_82481_ * back.f_82481_);
                    // safeStep receives the unit horizontal direction, while the impulse below
                    // uses the raw vector, lift included.
                    if (bLen > 0.001 && Movement.safeStep(pillager , back.f_82479_ / bLen, back.f_82481_ / bLen)
                            && b.tryClaimImpulse(now)) {
                        Movement.impulse(pillager , back.f_82479_, back.f_82480_, back.f_82481_);
                        b.lastBackstepTick = now;
                        // Flipping circleDir sends the next backstep to the opposite side.
                        b.circleDir = -b.circleDir;
                    }
                }
            } else if (charged && dist < 16.0 && (b.tactic != Tactic.ENGAGE
                    || pillager.m_21573_().m_26571_())) {
                // The sidestep applies when charged within 16 blocks, outside ENGAGE or when the
                // navigation's m_26571_ holds, and only when
                // SkeletonSpecialist.checkAndEvadeFriendlyFire returns true.
                if (SkeletonSpecialist.checkAndEvadeFriendlyFire(b, target)) {
                    // The strafe is 0.65 times circleDir, so its sign follows the side the last
                    // backstep chose.
                    pillager.m_21566_().m_24988_(0.0f, 0.65f * b.circleDir);
                    pillager.m_21563_().m_24960_(target, 30.0f, 30.0f);
                }
            }
            return;
        }

        if (mob instanceof Vindicator vindicator) {
            final double dx = target.m_20185_() - vindicator.m_20185_();
            final double dy = target.m_20186_() - vindicator.m_20186_();
            final double dz = target.m_20189_() - vindicator.m_20189_();
            final double hDist = Math.sqrt(dx * dx + dz * dz);
            // Blocking counts only with Cfg.shieldAware on and the target facing the vindicator
            // beyond 0.25.
            final boolean blocking = Cfg.shieldAware
                    && target.m_21254_() && AIUtil.facing(target, vindicator) > 0.25;
            final boolean vulnerable = MobMemory.isUsingFoodOrPotion(target)
                    || (target instanceof Player p && MobBrain.aimingRanged(p));

            // Any escort bit keeps the vindicator engaged for at least 40 more ticks. Math.max
            // keeps a later deadline that is already set.
            if (evaluateVindicatorEscortMask(b, target) != 0) {
                b.forceEngageUntil = Math.max(b.forceEngageUntil, now + 40L);
            }

            // Vertical pillar cheese defense
            final int cheese = ZombieSpecialist.evaluateVerticalCheese(
                    dx, dy, dz, vindicator.m_21573_().m_26571_(), now < b.pillarStandoffUntil);

            // A low ledge triggers a hop at most every 30 ticks. If the hop is refused, the tick
            // falls through to the pincer and lunge logic.
            if (cheese == ZombieSpecialist.CHEESE_LOW_LEDGE) {
                // Hop toward the target to climb after it
                if (los && vindicator.m_20096_() && now - b.lastLungeTick >= 30L && hDist > 0.2) {
                    final double ux = dx / hDist;
                    final double uz = dz / hDist;
                    ILLAGER_CURSOR.m_122178_(
                            vindicator.m_146903_(),
                            vindicator.m_146904_() + 2,
                            vindicator.m_146907_());
                    // Only hop when there is headroom two blocks up
                    if (vindicator.m_9236_().m_8055_(ILLAGER_CURSOR).m_60812_(vindicator.m_9236_(), ILLAGER_CURSOR).m_83281_()) {
                        if (Movement.safeStep(vindicator, ux, uz) && b.tryClaimImpulse(now)) {
                            vindicator.m_21569_().m_24901_(); // Trigger a jump
                            Movement.impulse(vindicator, ux * 0.28, 0.16, uz * 0.28);
                            b.lastLungeTick = now;
                            // A successful hop ends the tick, so no lunge is stacked on it.
                            return;
                        }
                    }
                }
            } else if (cheese == ZombieSpecialist.CHEESE_HIGH_PILLAR) {
                // A high pillar starts a 45-tick standoff window, which feeds back into
                // evaluateVerticalCheese on later ticks.
                b.pillarStandoffUntil = now + 45L;
                ZombieSpecialist.broadcastPillarTarget(b, target, now);
                // Back off to a standoff distance
                if (hDist < 3.2 && hDist > 0.1 && vindicator.m_20096_()) {
                    double awayX = -dx / hDist;
                    double awayZ = -dz / hDist;
                    if (Movement.safeStep(vindicator, awayX, awayZ) && b.tryClaimImpulse(now)) {
                        Movement.impulse(vindicator, awayX * 0.26, 0.0, awayZ * 0.26);
                        b.lastBackstepTick = now;
                    }
                }
                // The pillar case always returns, skipping the pincer and all lunges.
                return;
            }

            // A brain without a squad counts as a squad of one, which disables the pincer.
            final int squadSize = b.squad != null ? b.squad.size() : 1;
            // The pincer is tried only in ENGAGE, in the 3.5 to 6.5 block window, and when the
            // navigation's m_26571_ holds or f_19862_ is set.
            if (squadSize >= 2 && hDist >= 3.5 && hDist <= 6.5
                    && b.tactic == Tactic.ENGAGE
                    && (vindicator.m_21573_().m_26571_() || vindicator.f_19862_)) {
                final Vec3 bracket = computeVindicatorPincerOffset(
                        dx / hDist, dz / hDist, hDist, b.squadIndex, squadSize);
                final double destX = target.m_20185_() + bracket.f_82479_;
                final double destZ = target.m_20189_() + bracket.f_82481_;
                // The bracket point beside the target must pass
                // ZombieSpecialist.isSafeWalkableDestination before pathing there.
                final boolean walkable = ZombieSpecialist.isSafeWalkableDestination(
                        vindicator.m_9236_(), target.m_20185_(), target.m_20189_(),
                        destX, target.m_20186_(), destZ);
                if (shouldApplyVindicatorPincerMove(squadSize, hDist, true, walkable)) {
                    // The vindicator paths to the bracket point at the target's height with speed
                    // 1.12.
                    vindicator.m_21573_().m_26519_(destX, target.m_20186_(), destZ, 1.12);
                }
            }

            // Leaps and breaches share the 26-tick lunge cooldown and need sight and ground.
            if (los && vindicator.m_20096_() && now - b.lastLungeTick >= 26L && hDist > 0.001) {
                final double ux = dx / hDist;
                final double uz = dz / hDist;
                // A trench leap is tried first, and only at 2.2 to 8 blocks.
                if (hDist >= 2.2 && hDist <= 8.0) {
                    final int gap = Movement.detectLeapableTrench(vindicator, ux, uz);
                    if (gap > 0) {
                        final Vec3 leap = Movement.computeTrenchLeapImpulse(ux, uz, gap, dy);
                        if (leap.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                            Movement.impulse(vindicator, leap.f_82479_, leap.f_82480_, leap.f_82481_);
                            b.lastLungeTick = now;
                            // A leap ends the tick, so a breach lunge cannot follow on the same
                            // tick.
                            return;
                        }
                    }
                }
                // The breach test receives true for onGround because the enclosing check already
                // ensured it.
                if (shouldVindicatorSprintBreach(hDist, blocking, vulnerable, true)
                        && Movement.safeStep(vindicator, ux, uz)
                        && b.tryClaimImpulse(now)) {
                    // The breach lunge is 0.34 horizontally with a 0.10 lift.
                    Movement.impulse(vindicator, ux * 0.34, 0.10, uz * 0.34);
                    b.lastLungeTick = now;
                }
            }
            return;
        }

        if (mob instanceof SpellcasterIllager caster) {
            final double dist = Math.sqrt(caster.m_20280_(target));
            final double hpRatio = caster.m_21223_() / Math.max(1.0f, caster.m_21233_());
            // casting drives every gate below: no step or repositioning is done mid-cast.
            final boolean casting = caster.m_33736_();

            // When early kiting applies, kiteCooldownUntil is reset to 0.
            if (shouldEvokerKiteEarly(dist, casting, hpRatio)) {
                b.kiteCooldownUntil = 0L;
            }

            // Both movement steps share a 24-tick cooldown through lastBackstepTick.
            if (!casting && caster.m_20096_() && now - b.lastBackstepTick >= 24L) {
                final double dx = target.m_20185_() - caster.m_20185_();
                final double dz = target.m_20189_() - caster.m_20189_();
                final double hDist = Math.sqrt(dx * dx + dz * dz);
                // These limits match the non-zero band of computeEvokerFangLineScore, so alignment
                // is tried only where a fang line would score.
                if (los && hDist >= 5.5 && hDist <= 10.5 && hpRatio >= 0.45) {
                    final Vec3 align = computeEvokerCorridorFangAlignStep(dx, dz, true, true);
                    final double aLen = Math.sqrt(align.f_82479_ * align.f_82479_
                            + align.f_82481_ * align.f_82481_);
                    if (aLen > 0.001 && Movement.safeStep(caster, align.f_82479_ / aLen, align.f_82481_ / aLen)
                            && b.tryClaimImpulse(now)) {
                        Movement.impulse(caster, align.f_82479_, 0.0, align.f_82481_);
                        b.lastBackstepTick = now;
                        // A successful alignment step ends the tick. When the minor-axis offset is
                        // outside 0.35 to 1.4 the step is zero and the code falls through.
                        return;
                    }
                }
                // Repositioning here uses 1.5 to under 6 blocks, narrower than the under-9 limit
                // computeEvokerPostCastReposition allows.
                if (hDist >= 1.5 && hDist < 6.0) {
                    final Vec3 step = computeEvokerPostCastReposition(
                            dx / hDist, dz / hDist, hDist, false, true, b.circleDir);
                    final double sLen = Math.sqrt(step.f_82479_ * step.f_82479_
                            + step.f_82481_ * step.f_82481_);
                    if (sLen > 0.001 && Movement.safeStep(caster, step.f_82479_ / sLen, step.f_82481_ / sLen)
                            && b.tryClaimImpulse(now)) {
                        Movement.impulse(caster, step.f_82479_, step.f_82480_, step.f_82481_);
                        b.lastBackstepTick = now;
                        // circleDir is flipped so consecutive retreats alternate sides.
                        b.circleDir = -b.circleDir;
                    }
                }
            }
            return;
        }

        if (mob instanceof Ravager ravager) {
            final int stunnedTick = ravager.m_33364_();
            final int roarTick = ravager.m_33366_();
            // A stunned ravager, or one past roar tick 1, takes no action this tick.
            if (stunnedTick > 0 || roarTick > 1) return;

            // Only the Evoker threat is checked for ravagers, and it only extends
            // forceEngageUntil.
            if (isTargetThreateningAlliedEvoker(b, target)) {
                b.forceEngageUntil = Math.max(b.forceEngageUntil, now + 40L);
            }

            final double dx = target.m_20185_() - ravager.m_20185_();
            final double dy = target.m_20186_() - ravager.m_20186_();
            final double dz = target.m_20189_() - ravager.m_20189_();
            final double hDist = Math.sqrt(dx * dx + dz * dz);

            // The pillar response runs only without a passenger; m_20160_ is the same value passed
            // as isVehicle below.
            if (!ravager.m_20160_()) {
                final int cheese = ZombieSpecialist.evaluateVerticalCheese(
                        dx, dy, dz, ravager.m_21573_().m_26571_(), now < b.pillarStandoffUntil);
                if (cheese == ZombieSpecialist.CHEESE_HIGH_PILLAR) {
                    b.pillarStandoffUntil = now + 45L;
                    ZombieSpecialist.broadcastPillarTarget(b, target, now);
                    // A pillar target within 3.6 blocks makes the ravager back off with a 0.28
                    // push, then the pillar case returns.
                    if (hDist < 3.6 && hDist > 0.1 && ravager.m_20096_()) {
                        double awayX = -dx / hDist;
                        double awayZ = -dz / hDist;
                        if (Movement.safeStep(ravager, awayX, awayZ) && b.tryClaimImpulse(now)) {
                            Movement.impulse(ravager, awayX * 0.28, 0.0, awayZ * 0.28);
                            b.lastBackstepTick = now;
                        }
                    }
                    return;
                }
            }

            boolean riderBusy = false;
            // The rider counts as busy while casting or while charging a crossbow.
            if (ravager.m_20160_() && ravager.m_146895_() instanceof Mob rider) {
                riderBusy = (rider instanceof SpellcasterIllager sc && sc.m_33736_())
                        || isChargingCrossbow(rider);
            }
            if (shouldRavagerSuppressRoarSurgeForRider(
                    ravager.m_20160_(), riderBusy, hDist)) return;

            if (los && shouldRavagerApplyImpulse(stunnedTick, roarTick, true)
                    && now - b.lastLungeTick >= 20L) {
                final Vec3 surge = computePostRoarSurgeImpulse(
                        ravager.m_20182_(), target.m_20182_(), roarTick, ravager.m_20096_());
                if (surge.m_82556_() > 0.0001) {
                    final double len = Math.sqrt(surge.f_82479_ * surge.f_82479_
                            + surge.f_82481_ * surge.f_82481_);
                    if (len > 0.001 && Movement.safeStep(ravager, surge.f_82479_ / len, surge.f_82481_ / len)
                            && b.tryClaimImpulse(now)) {
                        // The ravager turns its look to the target before the push.
                        ravager.m_21563_().m_24960_(target, 35.0f, 35.0f);
                        // The surge push uses a fixed 0.1 lift instead of the vector's zero y.
                        Movement.impulse(ravager, surge.f_82479_, 0.1, surge.f_82481_);
                        b.lastLungeTick = now;
                    }
                }
            } else if (los && shouldRavagerApplyImpulse(stunnedTick, roarTick, false)
                    && now - b.lastLungeTick >= 34L) {
                final Vec3 dm = ravager.m_20184_();
                // Only horizontal speed feeds the 0.28 cap in computeRavagerChargeImpulse.
                final double curHSpeed = Math.sqrt(dm.f_82479_ * dm.f_82479_ + dm.f_82481_ * dm.f_82481_);
                final Vec3 imp = computeRavagerChargeImpulse(
                        ravager.m_20182_(), target.m_20182_(), curHSpeed, ravager.m_20096_());
                if (imp.m_82556_() > 0.0001) {
                    final double len = Math.sqrt(imp.f_82479_ * imp.f_82479_ + imp.f_82481_ * imp.f_82481_);
                    if (len > 0.001 && Movement.safeStep(ravager, imp.f_82479_ / len, imp.f_82481_ / len)
                            && b.tryClaimImpulse(now)) {
                        // The charge push uses a fixed 0.08 lift.
                        Movement.impulse(ravager, imp.f_82479_, 0.08, imp.f_82481_);
                        b.lastLungeTick = now;
                    }
                }
            }
        }
    }

    /**
     * Ranged weapon handling: bow fallback for spellcasters and crossbow
     * loading/firing with tactic transitions for pillagers.
     */
    public static void tickTacticalRanged(MobBrain b, LivingEntity target, long now) {
        // A spellcasting illager out of a cast and holding a bow uses it. Its branch always
        // returns, so the crossbow code below never runs for it.
        if (b.mob instanceof SpellcasterIllager caster && !caster.m_33736_()
                && caster.m_21093_(s -> s.m_41720_() instanceof BowItem)) {
            InteractionHand bowHand = (caster.m_21205_().m_41720_() instanceof BowItem)
                    ? InteractionHand.MAIN_HAND
                    : (caster.m_21206_().m_41720_() instanceof BowItem)
                            ? InteractionHand.OFF_HAND : null;
            // m_21093_ may pass on a bow without either hand being matched; then nothing happens.
            if (bowHand == null) return;
            // Line of sight is read from the caster's m_21574_ rather than passed in.
            boolean hasLos = caster.m_21574_().m_148306_(target);
            if (!caster.m_6117_()) {
                // Drawing starts only with the target in sight.
                if (hasLos) caster.m_6672_(bowHand);
            } else {
                if (!hasLos) {
                    // Losing sight while drawing cancels the draw.
                    caster.m_5810_();
                } else if (caster.m_21252_() >= 20) {
                    int useTicks = caster.m_21252_();
                    caster.m_5810_();
                    if (caster instanceof RangedAttackMob rangedCaster) {
                        // The shot is fired only if the caster also implements RangedAttackMob,
                        // with BowItem.m_40661_ of the captured count.
                        rangedCaster.m_6504_(target, net.minecraft.world.item.BowItem.m_40661_(useTicks));
                    }
                }
            }
            return;
        }

        if (!(b.mob instanceof Pillager pillager)) return;
        // The hand holding a crossbow is picked, main hand first. It is looked up before the
        // charge test so the HOLD shot can clear that stack.
        InteractionHand hand = (pillager.m_21205_().m_41720_() instanceof CrossbowItem)
                ? InteractionHand.MAIN_HAND
                : (pillager.m_21206_().m_41720_() instanceof CrossbowItem) ? InteractionHand.OFF_HAND : null;
        
        boolean charged = isCrossbowCharged(pillager);
        if (charged) {
            // A charged crossbow turns the charging flag off before any tactic logic runs.
            pillager.m_6136_(false);
            boolean hasLos = pillager.m_21574_().m_148306_(target);

            // HOLD: track the target and fire once the tactic has lasted 15 ticks
            if (b.tactic == Tactic.HOLD && hasLos) {
                pillager.m_21563_().m_24960_(target, 30.0f, 30.0f);
                float clampedYaw = Mth.m_14094_(
                        pillager.f_20883_, pillager.f_20885_, 18.0f);
                pillager.m_5618_(clampedYaw);
                // now − tacticSince must reach 15. With tacticSince 100, a shot fires at tick 115
                // and the clock restarts from 115.
                if (shouldPillagerHoldVantageFire(true, true, true, now - b.tacticSince)) {
                    pillager.m_21391_(target, 30.0f, 30.0f);
                    // The shot is fired with a fixed 1.6 as the second argument.
                    pillager.m_6504_(target, 1.6f);
                    if (hand != null) CrossbowItem.m_40884_(pillager.m_21120_(hand), false); // Clear charge post shot
                    b.tacticSince = now; // Restart the patience clock
                }
                // HOLD with sight returns whether or not it fired, so the tactic stays HOLD.
                return;
            }

            // REPOSITION: return to ENGAGE once the firing lane is clear
            if (b.tactic == Tactic.REPOSITION) {
                boolean ffBlocked = SkeletonSpecialist.checkAndEvadeFriendlyFire(b, target);
                // A clear lane after at least 12 ticks sends the pillager back to ENGAGE and
                // blocks a new reposition for 45 ticks.
                if (shouldPillagerExitRepositionToEngage(true, ffBlocked, now - b.tacticSince)) {
                    b.repositionCooldownUntil = now + 45L;
                    b.setTactic(Tactic.ENGAGE, now);
                }
                return;
            }

            // KITE: return to ENGAGE once the target is more than 5 blocks away
            if (b.tactic == Tactic.KITE) {
                // m_20280_ is squared, so 25.0 is compared against distance squared.
                if (pillager.m_20280_(target) > 25.0) {
                    b.repositionCooldownUntil = now + 45L;
                    b.setTactic(Tactic.ENGAGE, now);
                }
            }
            return;
        }

        // Not charged
        if (hand == null) return;
        if (!pillager.m_6117_()) {
            // The first uncharged tick starts using the crossbow and sets the charging flag.
            pillager.m_6672_(hand);
            pillager.m_6136_(true);
        } else {
            ItemStack useItem = pillager.m_21211_();
            // Loading completes once use ticks reach CrossbowItem.m_40939_ for that stack.
            if (useItem.m_41720_() instanceof CrossbowItem && pillager.m_21252_() >= CrossbowItem.m_40939_(useItem)) {
                pillager.m_21253_();
                pillager.m_6136_(false);
                // The stack is marked charged only if it is not charged already.
                if (!CrossbowItem.m_40932_(useItem)) CrossbowItem.m_40884_(useItem, true);
                
                // Outside HOLD, return to ENGAGE once the target is more than 5 blocks away
                if (b.tactic != Tactic.HOLD && pillager.m_20280_(target) > 25.0) {
                    b.repositionCooldownUntil = now + 45L;
                    b.setTactic(Tactic.ENGAGE, now);
                }
            }
        }
    }
}
