/*
 * Turns target offsets, distances and flags into combat decisions, step vectors and impulses for
 * the Warden, Wither, Ender Dragon, guardians and Giant; tickCombat picks a branch by the mob's
 * runtime class. tickCombat derives dx, dy, dz and the horizontal distance hDist once, then feeds
 * them to the pure helpers. A helper's result is applied through Movement.impulse only after a
 * tick gap on a MobBrain field has passed and the helper's other checks have held;
 * brain.tryClaimImpulse(now) is checked last. After a move lands, tickCombat writes now back into
 * lastBackstepTick or lastLungeTick, so that field is the cooldown shared between ticks.
 */
package com.galnefen.species;

import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.enderdragon.phases.EnderDragonPhase;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Combat behavior for the Warden, Wither, Ender Dragon, guardians and the Giant.
 */
public final class BossAndWardenSpecialist {
    private BossAndWardenSpecialist() {}

    /**
     * Needs the boom off cooldown, the target within 15 horizontally and 20 vertically, and then
     * any one reason melee is poor. Example: hDist 3, verticalDelta 1, melee reachable gives
     * false; the same target at hDist 6 gives true.
     */
    public static boolean shouldWardenAlignSonicBoom(double horizontalDist, double verticalDelta, boolean meleeReachable, boolean sonicBoomOnCooldown) {
        return !sonicBoomOnCooldown
                && horizontalDist <= 15.0
                && Math.abs(verticalDelta) <= 20.0
                && (!meleeReachable || Math.abs(verticalDelta) >= 2.2 || horizontalDist >= 4.5);
    }

    /**
     * The step combines a radial part along the unit vector (ux, uz) with a tangential part along
     * (-uz, ux) times side. Example: dx 3, dz 4, LOS, circleDir 1 gives hDist 5 and unit (0.6,
     * 0.8); radial is -0.18 and tangent 0.16, so the result is (-0.236, 0, -0.048).
     */
    public static Vec3 computeWardenSonicBoomStep(double dx, double dz, boolean hasLos, int circleDir) {
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // The lower bound avoids dividing by a near-zero distance, and the upper bound matches the
        // 15-block limit of shouldWardenAlignSonicBoom.
        if (hDist < 0.0001 || hDist > 15.0) {
            return Vec3.f_82478_;
        }
        double ux = dx / hDist;
        double uz = dz / hDist;
        // A circleDir of zero counts as positive, so side is always 1 or -1.
        int side = circleDir >= 0 ? 1 : -1;
        // Because dx and dz point from the mob toward the target, a negative radial moves away
        // under 5.5 and a positive one closes in beyond 11.5; between those it only circles.
        // Without LOS it circles faster (0.24 instead of 0.16).
        double radial = hDist < 5.5 ? -0.18 : (hDist > 11.5 ? 0.22 : 0.0);
        double tangent = hasLos ? 0.16 : 0.24;
        return new Vec3(ux * radial - uz * side * tangent, 0.0, uz * radial + ux * side * tangent);
    }

    /**
     * Both distance bounds are inclusive, so 3.0 and 12.0 still qualify.
     */
    public static boolean shouldWardenSurgeOnDarkness(boolean targetHasDarkness, double dist, boolean onGround) {
        return targetHasDarkness && onGround && dist >= 3.0 && dist <= 12.0;
    }

    /**
     * Orbital strafe for the Wither: independent radial, tangential and vertical components
     * that keep it at range and above the target. A powered Wither uses the armor dash instead.
     */
    public static Vec3 computeWitherOrbitalStrafeVector(double dx, double dy, double dz, boolean isPoweredPhase2, int circleDir) {
        // This branch ignores circleDir.
        if (isPoweredPhase2) {
            return computeWitherArmorDashVector(dx, dy, dz);
        }
        // At a near-zero horizontal distance the unit vector becomes zero, so only the vertical
        // part remains.
        double hDist = Math.sqrt(dx * dx + dz * dz);
        double ux = hDist > 0.0001 ? dx / hDist : 0.0;
        double uz = hDist > 0.0001 ? dz / hDist : 0.0;
        int side = circleDir >= 0 ? 1 : -1;
        // The Wither holds a 9.5 to 15.5 band: inside it backs off at 0.22, outside it closes in
        // at 0.25, and within it only circles at 0.28.
        double radial = hDist < 9.5 ? -0.22 : (hDist > 15.5 ? 0.25 : 0.0);
        double tangent = 0.28 * side;
        double heightAboveTarget = -dy;
        // Example: dy -8 gives a height of 8, inside the 6 to 10 band, so vy is a slight 0.02
        // rise.
        double vy = heightAboveTarget < 6.0 ? 0.22 : (heightAboveTarget > 10.0 ? -0.16 : 0.02);
        return new Vec3(ux * radial - uz * tangent, vy, uz * radial + ux * tangent);
    }

    /**
     * Wither "armor dash": used when the Wither is powered. It charges directly at the target,
     * dropping toward it when high above and rising slightly when too low.
     */
    public static Vec3 computeWitherArmorDashVector(double dx, double dy, double dz) {
        double hDist = Math.sqrt(dx * dx + dz * dz);
        double ux = hDist > 0.0001 ? dx / hDist : 0.0;
        double uz = hDist > 0.0001 ? dz / hDist : 0.0;
        double heightAboveTarget = -dy;
        double vy = heightAboveTarget > 2.2 ? -0.28 : (heightAboveTarget < 0.8 ? 0.14 : 0.0);
        // Example: dx 6, dz 8 gives hDist 10 and unit (0.6, 0.8); speed 0.36 makes the horizontal
        // part (0.216, 0.288). Within 2 blocks the speed halves to 0.18.
        double speed = hDist > 2.0 ? 0.36 : 0.18;
        return new Vec3(ux * speed, vy, uz * speed);
    }

    /**
     * Lead offset for the Ender Dragon's aim: the target's horizontal velocity scaled by a
     * distance-based number of ticks, clamped to at most 8 blocks per axis.
     */
    public static Vec3 computeDragonStrafeLeadOffset(double targetVx, double targetVz, double distToTarget) {
        // Example: at distance 20 the lead is 13 ticks, so a vx of 0.5 gives an x offset of 6.5,
        // while a vx of 1.0 gives 13, which clamps to 8. Distances beyond about 54 cap the lead at
        // 35 ticks.
        double leadTicks = Math.max(4.0, Math.min(35.0, distToTarget * 0.65));
        double ox = Math.max(-8.0, Math.min(8.0, targetVx * leadTicks));
        double oz = Math.max(-8.0, Math.min(8.0, targetVz * leadTicks));
        return new Vec3(ox, 0.0, oz);
    }

    /**
     * Returns true if the dragon should abort a perch because of recent burst damage
     * or a nearby danger.
     */
    public static boolean shouldDragonAbortPerchUnderBurstDamage(float recentDamageRatio, int nearbyExplosiveBedsOrAnchors) {
        // tickCombat passes only 0.15 or 0.0 as the ratio and 0 or 1 as the count, so either burst
        // or danger alone triggers the abort.
        return recentDamageRatio >= 0.12f || nearbyExplosiveBedsOrAnchors >= 1;
    }

    /**
     * tickCombat passes its horizontal hDist as dist, so the vertical offset plays no part here.
     */
    public static Vec3 computeElderGuardianChamberHoldStep(double dx, double dz, double dist, boolean targetHasMiningFatigue) {
        if (dist < 0.0001) {
            return Vec3.f_82478_;
        }
        double ux = dx / dist;
        double uz = dz / dist;
        // Too close: it backs away at 0.26 with a small 0.06 rise.
        if (dist < 4.5) {
            return new Vec3(-ux * 0.26, 0.06, -uz * 0.26);
        }
        // Circle the target at mid range while it suffers mining fatigue.
        if (targetHasMiningFatigue && dist >= 8.0 && dist <= 14.0) {
            return new Vec3(-uz * 0.16, 0.0, ux * 0.16);
        }
        if (dist > 14.0) {
            return new Vec3(ux * 0.20, 0.0, uz * 0.20);
        }
        // The 4.5 to 8 range, and 8 to 14 without fatigue, return Vec3.f_82478_; tickCombat then
        // skips the move.
        return Vec3.f_82478_;
    }

    /**
     * Installs melee, wandering, looking and targeting goals on a Giant that has no melee goal,
     * so it can pursue and attack nearby players.
     */
    public static void ensureGiantCombatGoals(Mob mob) {
        // Only when no wrapped goal in giant.f_21345_ wraps a MeleeAttackGoal are the five goals
        // added. The melee goal goes into that same giant.f_21345_, so this scan is what keeps the
        // repeated calls from tickIdle and tickCombat from adding the set again.
        if (mob instanceof Giant giant) {
            boolean hasMelee = false;
            for (WrappedGoal w : giant.f_21345_.m_148105_()) {
                if (w.m_26015_() instanceof MeleeAttackGoal) {
                    hasMelee = true;
                    break;
                }
            }
            if (!hasMelee) {
                giant.f_21345_.m_25352_(2, new MeleeAttackGoal(giant, 1.0, false));
                giant.f_21345_.m_25352_(7, new WaterAvoidingRandomStrollGoal(giant, 0.8));
                giant.f_21345_.m_25352_(8, new LookAtPlayerGoal(giant, Player.class, 16.0f));
                giant.f_21346_.m_25352_(1, new HurtByTargetGoal(giant));
                giant.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(giant, Player.class, true));
            }
        }
    }

    /**
     * Giant stomp leap: when grounded and within stomp range, the giant gets an impulse
     * toward the target.
     */
    public static Vec3 computeGiantStompShockwaveImpulse(double dx, double dz, double dist, boolean giantOnGround) {
        // Example: dist 5, dx 3, dz 4 gives (0.204, 0.18, 0.272); outside 3.5 to 8.5 or off the
        // ground it returns Vec3.f_82478_.
        if (!giantOnGround || dist < 3.5 || dist > 8.5) return Vec3.f_82478_;
        return new Vec3(dx / dist * 0.34, 0.18, dz / dist * 0.34);
    }

    public static void tickCombat(MobBrain brain, LivingEntity target, boolean los, long now) {
        Mob mob = brain.mob;
        double dx = target.m_20185_() - mob.m_20185_();
        double dy = target.m_20186_() - mob.m_20186_();
        double dz = target.m_20189_() - mob.m_20189_();
        // hDist ignores dy; every helper that receives it works in the horizontal plane.
        double hDist = Math.sqrt(dx * dx + dz * dz);

        // The Warden does nothing unless its pose is STANDING and none of the three memory checks
        // holds.
        if (mob instanceof Warden warden) {
            if (warden.m_20089_() != Pose.STANDING) {
                return;
            }
            if (warden.m_6274_().m_21874_(MemoryModuleType.f_217777_)
                    || warden.m_6274_().m_21874_(MemoryModuleType.f_217786_)
                    || warden.m_6274_().m_21874_(MemoryModuleType.f_217769_)) {
                return;
            }
            boolean boomCooldown = warden.m_6274_().m_21874_(MemoryModuleType.f_217775_);
            boolean meleeReach = warden.m_217066_(target);
            // While aligning for a boom it turns to face the target and may sidestep, then
            // returns, so the darkness surge never runs in the same tick.
            if (shouldWardenAlignSonicBoom(hDist, dy, meleeReach, boomCooldown)) {
                warden.m_21563_().m_24960_(target, 30f, 30f);
                if (warden.m_20096_() && (now - brain.lastBackstepTick) >= 18) {
                    Vec3 step = computeWardenSonicBoomStep(dx, dz, los, brain.circleDir);
                    // The step is normalized only for the safeStep direction check; the impulse
                    // uses the raw step. The sLen guard prevents a division by zero.
                    double sLen = Math.sqrt(step.f_82479_ * step.f_82479_ + step.f_82481_ * step.f_82481_);
                    if (sLen > 0.001
                            && Movement.safeStep(warden, step.f_82479_ / sLen, step.f_82481_ / sLen)
                            && brain.tryClaimImpulse(now)) {
                        Movement.impulse(warden, step.f_82479_, 0.0, step.f_82481_);
                        brain.lastBackstepTick = now;
                    }
                }
                return;
            }
            // Surges are 26 ticks apart; hDist > 0.1 guards the divisions below.
            if (shouldWardenSurgeOnDarkness(target.m_21023_(MobEffects.f_216964_), hDist, warden.m_20096_())
                    && now - brain.lastLungeTick >= 26
                    && hDist > 0.1) {
                double ux = dx / hDist;
                double uz = dz / hDist;
                if (Movement.safeStep(warden, ux, uz) && brain.tryClaimImpulse(now)) {
                    Movement.impulse(warden, ux * 0.30, 0.08, uz * 0.30);
                    brain.lastLungeTick = now;
                }
            }
            return;
        } else if (mob instanceof WitherBoss wither) {
            // While m_31502_() is positive the Wither skips all strafing.
            if (wither.m_31502_() > 0) return;
            if (los && (now - brain.lastLungeTick) >= 16) {
                // Orbital strafe, or an armor dash when the Wither is powered.
                Vec3 vec = computeWitherOrbitalStrafeVector(dx, dy, dz, wither.m_7090_(), brain.circleDir);
                if (vec.m_82556_() > 1.0e-4 && brain.tryClaimImpulse(now)) {
                    // Scaling shrinks the helper's vector; for example, a dash speed of 0.36
                    // becomes a horizontal impulse of 0.126.
                    Movement.impulse(wither, vec.f_82479_ * 0.35, vec.f_82480_ * 0.3, vec.f_82481_ * 0.35);
                    brain.lastLungeTick = now;
                }
            }
        } else if (mob instanceof EnderDragon dragon) {
            // Look at the target's predicted position instead of its current one.
            Vec3 dm = target.m_20184_();
            Vec3 lead = computeDragonStrafeLeadOffset(dm.f_82479_, dm.f_82481_, hDist);
            dragon.m_21563_().m_24950_(target.m_20185_() + lead.f_82479_, target.m_20188_(),
                    target.m_20189_() + lead.f_82481_, 30f, 30f);
            // While perched, leave the perch under recent burst damage or near a known danger.
            if (dragon.m_31157_().m_31415_().m_7080_()) {
                // Burst means the dragon was hurt within the last 20 ticks and the m_21223_ to
                // m_21233_ ratio is under 0.85; the divisor is floored at 1 to avoid dividing by
                // zero. Burst maps to 0.15, which exceeds the 0.12 threshold.
                boolean burst = (now - brain.lastHurtTick) <= 20
                        && (dragon.m_21223_() / Math.max(1f, dragon.m_21233_())) < 0.85f;
                // Any known danger near the dragon counts.
                int dangerCount = brain.ai.dangers.find(dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                        dragon.m_19879_(), false) != null ? 1 : 0;
                if (shouldDragonAbortPerchUnderBurstDamage(burst ? 0.15f : 0.0f, dangerCount)) {
                    dragon.m_31157_().m_31416_(EnderDragonPhase.f_31381_);
                }
            }
        } else if (mob instanceof ElderGuardian || mob instanceof Guardian) {
            // Chamber hold step, then the shared swarm/aerial combat logic.
            if (mob.m_20072_()) {
                // The hold step runs only when m_20072_() is true and at least 14 ticks have
                // passed since the last backstep.
                if ((now - brain.lastBackstepTick) >= 14) {
                    boolean hasFatigue = target.m_21023_(MobEffects.f_19599_);
                    Vec3 step = computeElderGuardianChamberHoldStep(dx, dz, hDist, hasFatigue);
                    if (step.m_82556_() > 1.0e-4) {
                        // The impulse is applied only when the m_45756_ check on the shifted box
                        // reports room.
                        boolean space = mob.m_9236_().m_45756_(mob, mob.m_20191_().m_82386_(step.f_82479_, step.f_82480_, step.f_82481_));
                        if (space && brain.tryClaimImpulse(now)) {
                            Movement.impulse(mob, step.f_82479_, step.f_82480_, step.f_82481_);
                            brain.lastBackstepTick = now;
                        }
                    }
                }
            }

            // The shared logic runs on every call, whether or not a hold step was applied.
            SwarmAndAerialSpecialist.tickCombat(brain, target, los, now);
        } else if (mob instanceof Giant giant) {
            // Make sure the giant has combat goals, then stomp when the target is in range.
            ensureGiantCombatGoals(giant);
            // Stomps need LOS and a 40-tick gap since the last lunge.
            if (los && (now - brain.lastLungeTick) >= 40) {
                Vec3 stomp = computeGiantStompShockwaveImpulse(dx, dz, hDist, giant.m_20096_());
                if (stomp.m_82556_() > 1.0e-4 && Movement.safeStep(giant, dx / hDist, dz / hDist) && brain.tryClaimImpulse(now)) {
                    Movement.impulse(giant, stomp.f_82479_, stomp.f_82480_, stomp.f_82481_);
                    brain.lastLungeTick = now;
                }
            }
        }
    }

    /**
     * Idle ticks only matter for Giants, which get their goals even before combat starts.
     */
    public static void tickIdle(MobBrain brain, long now) {
        if (brain.mob instanceof Giant giant) {
            ensureGiantCombatGoals(giant);
        }
    }
}
