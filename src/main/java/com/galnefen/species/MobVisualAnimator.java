/*
 * Pure helpers turn distance, line of sight, health ratio and tick counts into posture decisions,
 * and three entry points apply them by species to the mob held in a MobBrain. tickCombatVisuals
 * needs a target and a line-of-sight flag, and tickIdleVisuals runs without a target and also
 * steers the head toward a scanning point. resetCombatPostures clears the flags that both tick
 * methods set. All three read brain fields such as tactic, id, lastLungeTick, lastHurtTick and
 * investigatePos, so the caller must keep those current. Because the species checks form an
 * else-if chain, each mob gets at most one species branch.
 */
package com.galnefen.species;

import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;

import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;

/**
 * Mutates the client-visible posture flags of an agent (aggressive stance,
 * crouched, celebrating, curious-tilt) based on its {@link com.galnefen.core.Tactic}.
 */
public final class MobVisualAnimator {
    private MobVisualAnimator() {}

    /**
     * Without a bow this never swaps, and underwater it always swaps; otherwise it swaps only
     * within 2.1 blocks in a tight enclosure, so 2.0 enclosed gives true and 2.0 in the open gives
     * false.
     */
    public static boolean shouldSkeletonSwapToMeleeBlade(boolean underwater, double distToTarget, boolean tightEnclosure, boolean hasBow) {
        if (!hasBow) return false;
        if (underwater) return true;
        return distToTarget <= 2.1 && tightEnclosure;
    }

    /**
     * The 3.8 restore distance sits above the 2.1 swap distance, so a target between them keeps
     * the current weapon instead of flipping it every tick; underwater the blade is kept.
     */
    public static boolean shouldSkeletonRestoreBow(boolean underwater, double distToTarget, boolean currentlySwapped) {
        if (!currentlySwapped) return false;
        if (underwater) return false;
        return distToTarget >= 3.8;
    }

    public static boolean shouldPolarBearRearUp(double dist, boolean hasLos, boolean onGround) {
        return hasLos && onGround && dist >= 2.2 && dist <= 4.8;
    }

    public static boolean shouldWolfTiltHeadCurious(boolean investigating, boolean hasTarget, double nearestDist) {
        return investigating && !hasTarget && nearestDist <= 14.0;
    }

    /** Returns stalk pose stage: 0 = normal, 1 = crouch (stalk), 2 = pounce crouch. */
    public static int computeFoxStalkStage(double distToPrey, boolean hasLos, boolean onGround) {
        // Bands are [2.0, 4.5) for stage 2 and [4.5, 10.0] for stage 1, so 3.0 gives 2, 7.0 gives
        // 1, and 1.5 or 12.0 gives 0.
        if (!hasLos || !onGround) return 0;
        if (distToPrey >= 2.0 && distToPrey < 4.5) return 2;
        if (distToPrey >= 4.5 && distToPrey <= 10.0) return 1;
        return 0;
    }

    public static boolean shouldFelineStalkCrouch(boolean hasPreyOrNearThreat, double dist) {
        // Both callers pass true, so in practice only the inclusive 2.5 to 9.0 band decides.
        return hasPreyOrNearThreat && dist >= 2.5 && dist <= 9.0;
    }

    /** 0 = fully closed, 100 = fully peeking. */
    public static int computeShulkerTargetPeekAmount(boolean closeInShell, boolean hasTarget, boolean hasLos, boolean reloading) {
        // A closed shell wins over everything else; a missing line of sight or a reload leaves a
        // partial peek of 30.
        if (closeInShell || !hasTarget) return 0;
        if (hasLos && !reloading) return 100;
        return 30;
    }

    /** Smooth head scan yaw offset (degrees) for investigating or staggering agents. */
    public static float computeScanningHeadYawOffset(long tick, int id, boolean investigating, boolean lowHpStagger) {
        if (!investigating && !lowHpStagger) return 0f;
        // The (id & 31) * 7 term shifts each agent's phase by up to 217 ticks so neighbours do not
        // scan in step; staggering uses a faster rate of 0.35 with a 12 degree amplitude, while
        // investigating uses 0.16 with 22 degrees.
        float phase = (tick + (id & 31) * 7) * (lowHpStagger ? 0.35f : 0.16f);
        float amp = lowHpStagger ? 12f : 22f;
        return Mth.m_14031_(phase) * amp;
    }

    /** Body lean (degrees) for direct charge — speed-scaled, low HP trims sway. @return lean in degrees, forward positive. */
    public static float computeCombatLeanDegrees(boolean combat, double horizSpeed, float hpRatio) {
        if (!combat || horizSpeed < 0.06) return 0f;
        // speedT ramps from 0 at speed 0.06 to 1 at 0.24, so speed 0.15 gives 0.5 and a lean of
        // 2.25, trimmed to 1.575 when hpRatio is below 0.25.
        float speedT = (float) Math.min(1.0, (horizSpeed - 0.06) / 0.18);
        float lean = 1.5f + speedT * 1.5f;
        if (hpRatio < 0.25f) lean *= 0.7f;
        return lean;
    }

    /** Wounded limp roll in degrees — damaged agents lean/shift weight; severity from low HP. */
    public static float computeWoundedLimpRollDegrees(float hpRatio, float limbPhase, float limbAmount) {
        if (hpRatio <= 0f || hpRatio >= 0.25f) return 0f;
        // Severity runs from 0 at a ratio of 0.25 toward 1 near zero, so hpRatio 0.1 gives 0.6 and
        // a factor of 1.98; limbAmount is clamped to [0.25, 1].
        float severity = (0.25f - hpRatio) / 0.25f;
        float shift = Math.max(0.25f, Math.min(1.0f, limbAmount));
        return Mth.m_14031_(limbPhase * 0.6662f) * (1.2f + severity * 1.3f) * shift;
    }

    public static void tickCombatVisuals(MobBrain b, LivingEntity target, boolean los, long tick) {
        Mob mob = b.mob;
        if (!mob.m_6084_()) return;
        // The stance is on for every tactic except RETREAT and IDLE, and it is written only when
        // it differs from the current value.
        boolean guard = b.tactic != Tactic.RETREAT && b.tactic != Tactic.IDLE;
        if (mob.m_5912_() != guard) mob.m_21561_(guard);
        boolean activeSwing = !mob.f_20911_ && (tick - b.lastLungeTick <= 2
                || (mob.f_19862_ && mob.m_20280_(target) <= 7.5 && (tick + b.id) % 16 == 0));
        if (activeSwing) mob.m_6674_(InteractionHand.MAIN_HAND);
        if (mob instanceof Raider r && r.m_37888_()) r.m_37899_(false);
        double dist = Math.sqrt(mob.m_20280_(target));
        if (mob instanceof PolarBear bear) {
            bear.m_29567_(shouldPolarBearRearUp(dist, los, bear.m_20096_()));
        } else if (mob instanceof Wolf w) {
            if (w.m_30429_()) w.m_30444_(false);
        } else if (mob instanceof Fox fox) {
            // Stage 1 sets m_28616_ and m_28614_; stage 2 sets m_28614_ and, only on ground,
            // m_28612_, so a fox in the air keeps its previous m_28612_ value.
            int stage = computeFoxStalkStage(dist, los, fox.m_20096_());
            fox.m_28616_(stage == 1);
            fox.m_28614_(stage == 1 || stage == 2);
            if (fox.m_20096_()) fox.m_28612_(stage == 2);
        } else if (mob instanceof Cat cat) {
            // A cat skips pose changes while any of these three flags is true, whereas the ocelot
            // branch has no such check.
            if (!cat.m_21825_() && !cat.m_21827_() && !cat.m_28164_()) {
                boolean crouch = shouldFelineStalkCrouch(true, dist);
                cat.m_20260_(crouch);
                cat.m_20124_(crouch ? Pose.CROUCHING : Pose.STANDING);
            }
        } else if (mob instanceof Ocelot oc) {
            boolean crouch = shouldFelineStalkCrouch(true, dist);
            oc.m_20260_(crouch);
            oc.m_20124_(crouch ? Pose.CROUCHING : Pose.STANDING);
        } else if (mob instanceof Villager vi) {
            if (vi.m_35303_() <= 0) vi.m_35319_(30);
        } else if (mob instanceof Shulker shk) {
            boolean focused = target instanceof Player pl && MobBrain.aimingRanged(pl)
                    && AIUtil.facing(pl, shk) > 0.8;
            boolean charge = target.m_20142_() && AIUtil.facing(target, shk) > 0.65;
            float hp = shk.m_21223_() / Math.max(1f, shk.m_21233_());
            // snapBurst is true for 35 of every 60 ticks, offset by id * 7 so shulkers do not snap
            // together.
            boolean snapBurst = (tick + b.id * 7L) % 60 < 35;
            boolean closeRaw = (charge || snapBurst)
                    && SwarmAndAerialSpecialist.shouldShulkerSnapCloseShell(dist, focused, charge, hp);
            // Being hurt within 15 ticks counts as reloading. Because closeRaw forces an amount of
            // 0, the LOOK flag is disabled exactly while the shell snaps shut and is re-enabled
            // otherwise.
            int amt = computeShulkerTargetPeekAmount(closeRaw, true, los, tick - b.lastHurtTick < 15);
            if (closeRaw && amt == 0) shk.f_21345_.m_25355_(Goal.Flag.LOOK);
            else shk.f_21345_.m_25374_(Goal.Flag.LOOK);
        }
    }

    /** Relax idle postures — drop the aggressive stance, reset polar-bear rears, stand cats from stalk,
     *  and face the investigate point with a smooth head scan. */
    public static void tickIdleVisuals(MobBrain b, long tick) {
        Mob mob = b.mob;
        if (!mob.m_6084_()) return;
        // The stance is dropped only when m_5448_ returns null, so a mob that still holds a target
        // keeps it.
        if (mob.m_5912_() && mob.m_5448_() == null) mob.m_21561_(false);
        restoreEquipmentIfSwapped(b);
        if (mob instanceof PolarBear bear) {
            if (bear.m_29562_()) bear.m_29567_(false);
        } else if (mob instanceof Wolf w) {
            boolean tilt = b.investigatePos != null || b.awareness > 0.15f;
            // Double.MAX_VALUE means no player was found; it maps to 999, which always fails the
            // 14.0 tilt range.
            double d = b.nearestPlayerSqr < Double.MAX_VALUE ? Math.sqrt(b.nearestPlayerSqr) : 999;
            boolean want = shouldWolfTiltHeadCurious(tilt, false, d);
            if (w.m_30429_() != want) w.m_30444_(want);
        } else if (mob instanceof Fox fox) {
            if (fox.m_28559_()) fox.m_28616_(false);
            if (fox.m_6047_()) fox.m_28614_(false);
            if (fox.m_28557_()) fox.m_28612_(false);
        } else if (mob instanceof Cat c) {
            if (!c.m_21825_() && !c.m_21827_() && !c.m_28164_()
                    && tick - b.lastBackstepTick > 25) {
                boolean stalk = b.investigatePos != null;
                c.m_20260_(stalk);
                c.m_20124_(stalk ? Pose.CROUCHING : Pose.STANDING);
            }
        } else if (mob instanceof Ocelot oc) {
            boolean stalk = b.investigatePos != null;
            oc.m_20260_(stalk);
            oc.m_20124_(stalk ? Pose.CROUCHING : Pose.STANDING);
        } else if (mob instanceof Villager v) {
            if (tick < b.hazardUntil && v.m_35303_() <= 0) v.m_35319_(30);
        } else if (mob instanceof Raider r && !r.m_37886_()) {
            // A lastSeenTick of 0 counts as never seen; otherwise the flag holds for 45 ticks
            // after a sighting unless the raider was hurt within the last 40.
            boolean sk = b.memory.lastSeenTick > 0 && tick - b.memory.lastSeenTick <= 45 && tick - b.lastHurtTick > 40;
            if (r.m_37888_() != sk) r.m_37899_(sk);
        }
        // The look point lies 5 blocks out along yaw plus the scan offset, using -sin for x and
        // cos for z, and at the mob's m_20188_ height.
        if (b.investigatePos != null && mob.m_21573_().m_26571_()) {
            float scanDeg = computeScanningHeadYawOffset(tick, b.id, true, false);
            double ang = Math.toRadians(mob.m_146908_() + scanDeg);
            double lx = mob.m_20185_() - Math.sin(ang) * 5;
            double lz = mob.m_20189_() + Math.cos(ang) * 5;
            mob.m_21563_().m_24950_(lx, mob.m_20188_(), lz, 24f, 18f);
        }
    }

    /** Restore the mob's main-hand after a temporary ranged swap. */
    public static void restoreEquipmentIfSwapped(MobBrain b) {
        EquipmentScavenger.restoreRangedMainHandIfSwapped(b);
    }

    /** Relax postures and restore equipment. */
    public static void resetCombatPostures(MobBrain b) {
        // A null brain is ignored here, and unlike the tick methods this method does not check
        // whether the mob is alive before resetting.
        if (b == null) return;
        restoreEquipmentIfSwapped(b);
        Mob mob = b.mob;
        if (mob.m_5912_()) mob.m_21561_(false);
        if (mob instanceof PolarBear bear) {
            if (bear.m_29562_()) bear.m_29567_(false);
        } else if (mob instanceof Wolf w) {
            if (w.m_30429_()) w.m_30444_(false);
        } else if (mob instanceof Fox fox) {
            if (fox.m_28559_()) fox.m_28616_(false);
            if (fox.m_6047_()) fox.m_28614_(false);
            if (fox.m_28557_()) fox.m_28612_(false);
        } else if (mob instanceof Cat c) {
            // Only crouching cats and ocelots are stood up, so other poses are left untouched.
            if (!c.m_21825_() && !c.m_21827_() && !c.m_28164_() && c.m_20089_() == Pose.CROUCHING) {
                c.m_20260_(false);
                c.m_20124_(Pose.STANDING);
            }
        } else if (mob instanceof Ocelot oc) {
            if (oc.m_20089_() == Pose.CROUCHING) {
                oc.m_20260_(false);
                oc.m_20124_(Pose.STANDING);
            }
        } else if (mob instanceof Raider r) {
            if (r.m_37888_()) r.m_37899_(false);
        } else if (mob instanceof Shulker shk) {
            // This re-enables the LOOK flag that the shulker branch of tickCombatVisuals may have
            // disabled.
            shk.f_21345_.m_25374_(Goal.Flag.LOOK);
        }
    }
}
