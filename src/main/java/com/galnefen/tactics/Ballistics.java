package com.galnefen.tactics;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.perception.StealthCache;
import com.galnefen.species.SkeletonSpecialist;

import java.util.ArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Projectile aiming for mobs.
 *
 * Leads the target by its predicted motion over the flight time and solves the
 * launch pitch numerically by simulating the drag-affected projectile path:
 *
 *   aim point:  predicted target position after t_flight
 *   pitch:      scan + bisection on the simulated height at the target's distance
 *   direction:  vanilla shoot() call with the solved pitch
 */
public final class Ballistics {

    /**
     * Hard cap on simulated ticks; lead time elsewhere is capped at half of it, 60 ticks.
     */
    private static final int MAX_TICKS = 120;

    /** Per-tick vertical acceleration (block/t). */
    public static double gravityOf(Projectile p) {
        // Per-type gravity; NaN makes aim() leave any other projectile's velocity untouched.
        if (p instanceof AbstractArrow) return 0.05;
        if (p instanceof ThrownPotion) return 0.05;
        if (p instanceof ThrownExperienceBottle) return 0.07;
        if (p instanceof Snowball) return 0.03;
        // other projectiles: not handled
        return Double.NaN;
    }

    /**
     * Simulate the projectile's parabola at a given launch pitch until it crosses
     * the target's horizontal distance. Returns the interpolated height at crossing, or NaN.
     * out[0] receives the interpolated tick of crossing.
     */
    public static double heightAt(double h, double speed, double pitch, double g, double drag, double[] out) {
        double vx = speed * Math.cos(pitch);
        double vy = speed * Math.sin(pitch);
        double x = 0, y = 0;
        for (int t = 1; t <= MAX_TICKS; t++) {
            double nx = x + vx, ny = y + vy;
            // Linear interpolation between the two ticks that straddle h, e.g. x=9, nx=11, h=10
            // gives f=0.5 and out[0]=t-0.5.
            if (nx >= h) {
                double f = (h - x) / (nx - x);
                out[0] = t - 1 + f;
                return y + (ny - y) * f;
            }
            x = nx; y = ny;
            // Drag is applied before gravity each tick, so vy = vy*drag - g.
            vx *= drag;
            vy = vy * drag - g;
            // dead-end guard
            if (vx < 1.0e-3) return Double.NaN;
        }
        // On NaN, out[0] keeps whatever an earlier call wrote.
        return Double.NaN;
    }

    /**
     * Find the launch pitch that puts the projectile at height dy when
     * horizontal distance is h. high==false finds the flat arc, true finds the lob.
     * Returns NaN if no ballistic solution exists.
     */
    public static double solvePitch(double h, double dy, double speed, double g, double drag, boolean high, double[] out) {
        // scan for a sign flip of f(pitch) = heightAt(pitch) - dy
        double prevA = Math.toRadians(-60), prevF = f(h, dy, speed, prevA, g, drag, out);
        // Scans -60° to 85° in 5° steps. Height at distance h rises with pitch, then falls past
        // the max-range pitch. The flat arc is the first rising crossing; the lob is the first
        // falling crossing after one.
        boolean foundLow = false;
        for (int deg = -55; deg <= 85; deg += 5) {
            double a = Math.toRadians(deg);
            double fa = f(h, dy, speed, a, g, drag, out);
            boolean up = prevF < 0 && fa >= 0;
            boolean down = prevF >= 0 && fa < 0;
            if (!high && up) return bisect(h, dy, speed, g, drag, prevA, a, true, out);
            if (high && foundLow && down) return bisect(h, dy, speed, g, drag, prevA, a, false, out);
            if (up) foundLow = true;
            prevA = a; prevF = fa;
        }
        return Double.NaN;
    }

    /**
     * Unreachable pitches count as far below the target, so they read as undershoot in the sign
     * test.
     */
    private static double f(double h, double dy, double speed, double a, double g, double drag, double[] out) {
        double y = heightAt(h, speed, a, g, drag, out);
        return Double.isNaN(y) ? -1e9 : y - dy;
    }

    private static double bisect(double h, double dy, double speed, double g, double drag,
                                 double lo, double hi, boolean rising, double[] out) {
        // Sixteen halvings of a 5° bracket leave about 0.00008° of uncertainty.
        for (int i = 0; i < 16; i++) {
            double mid = (lo + hi) * 0.5;
            double fm = f(h, dy, speed, mid, g, drag, out);
            // Keeps lo on the pre-crossing side and hi on the post-crossing side.
            if ((fm >= 0) == rising) hi = mid; else lo = mid;
        }
        double a = (lo + hi) * 0.5;
        // Re-simulates the returned pitch so out[0] holds its crossing tick, not the last
        // midpoint's.
        heightAt(h, speed, a, g, drag, out);
        return a;
    }

    /**
     * Lead an arbitrary Projectile at a target and override its velocity.
     * Mutates proj in place. Returns true if a solution was applied.
     */
    public static boolean aim(Projectile proj, MobBrain shooter, LivingEntity target, LevelAI ai) {
        double g = gravityOf(proj);
        if (Double.isNaN(g)) return false;
        Vec3 start = proj.m_20182_();
        Vec3 v0 = proj.m_20184_();
        double speed = v0.m_82553_();
        // Slower shots are left as fired. Drag is fixed at 0.99 for every type.
        if (speed < 0.2) return false;
        double drag = 0.99;

        // target velocity: profiler estimate for players (includes acceleration),
        // raw velocity vector otherwise
        double tvx, tvy, tvz, tax = 0, taz = 0;
        // Only players use the profiler estimate with acceleration. Others use raw motion, with
        // vertical zeroed while on ground.
        StealthCache.Info info = target instanceof Player ? ai.stealth.get(target.m_19879_()) : null;
        if (info != null) { tvx = info.vx; tvy = info.vy; tvz = info.vz; tax = info.ax; taz = info.az; }
        else { Vec3 dm = target.m_20184_(); tvx = dm.f_82479_; tvy = target.m_20096_() ? 0 : dm.f_82480_; tvz = dm.f_82481_; }

        // Only horizontal velocity is scaled; vertical lead is unaffected.
        double vehicle = computeVehicleLeadMultiplier(target.m_20159_(), Math.sqrt(tvx * tvx + tvz * tvz));
        tvx *= vehicle;
        tvz *= vehicle;

        Mob mob = shooter.mob;
        Vec3 eye = mob.m_146892_();
        Vec3 torsoProbe = new Vec3(target.m_20185_(), target.m_20227_(0.45), target.m_20189_());
        boolean blockedAtTorso = mob.m_9236_()
            .m_45547_(new ClipContext(eye, torsoProbe, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
            .m_6662_() == HitResult.Type.BLOCK;
        // The head ray at 82% height is cast only when the torso ray is blocked.
        boolean upperHeadVisible = !blockedAtTorso || mob.m_9236_()
            .m_45547_(new ClipContext(eye, new Vec3(target.m_20185_(), target.m_20227_(0.82), target.m_20189_()),
				  ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob))
            .m_6662_() == HitResult.Type.MISS;
        double aimHeightFrac = selectCoverAwareAimHeightFraction(blockedAtTorso, upperHeadVisible);
        double aimY = target.m_20227_(aimHeightFrac);
        boolean onGround = target.m_20096_();

        // iterate: flight time depends on range, range depends on flight time
        double[] tmpT = new double[1];
        double flight = 0, pitch = Double.NaN;
        double dx = 0, dz = 0, dy = 0, h = 0;
        // Three fixed-point passes. The first uses flight 0, so it aims at the current position;
        // each later pass re-leads with the previous flight time.
        for (int it = 0; it < 3; it++) {
            Vec3 aim = predictTargetIntercept(target.m_20185_(), aimY, target.m_20189_(), tvx, tvy, tvz, tax, taz, onGround, flight);
            dx = aim.f_82479_ - start.f_82479_; dz = aim.f_82481_ - start.f_82481_; dy = aim.f_82480_ - start.f_82480_;
            h = Math.sqrt(dx * dx + dz * dz);
            // Under one block horizontally, the projectile keeps its original velocity.
            if (h < 1.0) return false;
            pitch = solvePitch(h, dy, speed, g, drag, false, tmpT);
            if (Double.isNaN(pitch)) return false;
            // Same 60-tick cap that predictTargetIntercept applies.
            flight = Math.min(tmpT[0], MAX_TICKS * 0.5);
        }

        // Lob over allies standing in the line of fire, unless a low ceiling favours the flat arc.
        if (Cfg.arcOverAllies && h > 4.0) {
            double ceil = com.galnefen.species.SkeletonSpecialist.measureCeilingClearance(
                mob.m_9236_(), start.f_82479_, mob.m_20186_(), start.f_82481_
            );
            boolean preferFlat = com.galnefen.species.SkeletonSpecialist.shouldPreferFlatArcUnderLowCeiling(ceil, h);
            if (!preferFlat) {
                Vec3 atGoal = new Vec3(start.f_82479_ + dx, start.f_82480_ + dy, start.f_82481_ + dz);
                if (allyInLine(shooter, start, atGoal, ai)) {
                    double hi = solvePitch(h, dy, speed, g, drag, true, tmpT);
                    // The lob replaces the flat arc only if it lands within 80 ticks.
                    if (!Double.isNaN(hi) && tmpT[0] < 80.0) pitch = hi;
                }
            }
        }

        // Aim skill grows with difficulty and scales down the vanilla inaccuracy.
        double skill = AIUtil.clamp(Cfg.aimSkill * AIUtil.difficulty(mob.m_9236_()), 0.0, 0.95);
        // Difficulty value 3 gives 2, value 1 gives 10. With skill 0.5, 10 becomes 5.
        float vanillaInacc = 14 - mob.m_9236_().m_46791_().m_19028_() * 4;
        float inacc = (float) (vanillaInacc * (1.0 - skill));

        // Horizontal unit vector scaled by cos(pitch) plus sin(pitch) gives a unit direction; the
        // original speed is reused.
        double cp = Math.cos(pitch);
        proj.m_6686_(cp * dx / h, Math.sin(pitch), cp * dz / h, (float) speed, inacc);
        return true;
    }

    /**
     * Where the target will be after flightTicks. Reversing targets get a damped lead;
     * otherwise acceleration is applied for up to 10 ticks. The horizontal lead is capped.
     */
    public static Vec3 predictTargetIntercept(double tx, double ty, double tz,
                                              double vx, double vy, double vz,
                                              double ax, double az, boolean onGround,
                                              double flightTicks) {
        // Lead time is clamped to 0..60 ticks.
        double t = Math.max(0.0, Math.min(MAX_TICKS * 0.5, flightTicks));
        double dot = vx * ax + vz * az;
        double ox, oz;
        // Acceleration opposes velocity, so the target is treated as slowing or turning back.
        if (dot < -0.0004) {
            // decelerating / reversal — assume they stop, don't overshoot
            ox = vx * t * 0.65; oz = vz * t * 0.65;
        } else {
            // velocity slightly damped plus acceleration over at most 10 ticks
            double ta = Math.min(t, 10.0);
            // Example: vx=0.2, ax=0.01, t=20 gives ta=10, acc=50, ox=3.76+0.5=4.26.
            double acc = 0.5 * ta * ta;
            ox = vx * t * 0.94 + ax * acc;
            oz = vz * t * 0.94 + az * acc;
        }
        double h = Math.sqrt(ox * ox + oz * oz);
        // Caps horizontal lead at 7.5 blocks, keeping direction: ox=9, oz=12 becomes 4.5, 6.
        if (h > 7.5) { ox *= 7.5 / h; oz *= 7.5 / h; }

        // Vertical lead is added after the cap and is not limited by it.
        double oy = verticalVelocityLeadAdjust(vy, onGround, t);
        return new Vec3(tx + ox, ty + oy, tz + oz);
    }

    /**
     * Extra vertical aim-point offset from target vertical velocity (jump / fall) so shooters
     * compensate for mid-air motion.
     */
    public static double verticalVelocityLeadAdjust(double vy, boolean onGround, double flightTicks) {
        if (onGround || flightTicks <= 0) return 0;
        if (vy > 0) {
            double tf = Math.min(flightTicks, 11.0);
            // Rising jump with a gravity-like term over at most 11 ticks. vy=0.42 gives
            // 4.62-4.84=-0.22, within [-0.4, 1.15].
            return Math.max(-0.4, Math.min(1.15, vy * tf - 0.04 * tf * tf));
        }
        if (vy < 0) {
            // Falling lead is 60% of linear drop over at most 12 ticks. vy=-0.5 gives -3.6,
            // floored to -3.2.
            return Math.max(-3.2, vy * Math.min(flightTicks, 12.0) * 0.6);
        }
        return 0;
    }

    /**
     * Targets riding something and moving fast get a larger horizontal lead.
     */
    public static double computeVehicleLeadMultiplier(boolean targetPassengerOrMounted, double horizontalSpeed) {
        // 18% extra lead only when mounted and faster than 0.28 block per tick.
        return targetPassengerOrMounted && horizontalSpeed > 0.28 ? 1.18 : 1.0;
    }

    /**
     * Vertical aim fraction for predicted interception. When the body appears blocked but
     * the head remains visible, bias upward so partial cover does not zero out usable shots.
     */
    public static double selectCoverAwareAimHeightFraction(boolean midBodyBlocked, boolean upperHeadClear) {
        return (midBodyBlocked && upperHeadClear) ? 0.82 : 0.45;
    }

    /** Query spatial grid for an allied mob crossing the shot segment (bounding-box test). */
    private static final ArrayList<MobBrain> TMP = new ArrayList<>();

    private static boolean allyInLine(MobBrain shooter, Vec3 from, Vec3 to, LevelAI ai) {
        Vec3 mid = from.m_82549_(to).m_82490_(0.5);
        // A sphere around the segment midpoint with half its length plus 2 covers the whole shot
        // line with margin.
        ai.grid.query(mid.f_82479_, mid.f_82480_, mid.f_82481_, from.m_82554_(to) * 0.5 + 2.0, TMP);
        boolean hit = false;
        for (int i = 0, n = TMP.size(); i < n; i++) {
            MobBrain b = TMP.get(i);
            if (b == shooter || !b.mob.m_6084_()) continue;
            // Same hostility flag or an alliance check counts as an ally.
            boolean ally = b.profile.hostile == shooter.profile.hostile || b.mob.m_7307_(shooter.mob);
            if (!ally) continue;
            // Boxes grow by 0.35 on each side so near-misses also trigger the lob.
            AABB box = b.mob.m_20191_().m_82400_(0.35);
            if (box.m_82371_(from, to).isPresent()) { hit = true; break; }
        }
        // Cleared so the shared static list carries nothing into the next call.
        TMP.clear();
        return hit;
    }

    private Ballistics() {}
}
