package com.galnefen.perception;

import com.galnefen.config.Cfg;
import com.galnefen.core.MobBrain;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/**
 * Visual sensor. Combines three signals into one visibility factor:
 *
 * <ol>
 *   <li><b>Field of view (FOV)</b> — graded vision: foveal, peripheral and rear.</li>
 *   <li><b>Stealth state + armour + light level</b> — sneaking, speed and worn armour
 *       type change the visual signature, as cached by {@link StealthCache}.</li>
 *   <li><b>Event history</b> — a target recently heard or already noticed is seen more easily.</li>
 * </ol>
 *
 * <p>The product of all factors is clamped to [0.1 ; 2.0].</p>
 */
public final class Perception {

    /* Bounds for the visibility factor. */
    private static final double MIN_FACTOR = 0.10;
    private static final double MAX_FACTOR = 2.00;

    /** Multiplicative factor applied to how easily the target is perceived. */
    public static double visibilityFactor(MobBrain brain, LivingEntity target, StealthCache stealth) {
        Mob me = brain.mob;
        double f = 1.0;

        int tid = target.m_19879_();
        // Only players have stealth info. For other targets minfo is null, so stationarySneak is
        // false and step 2 is skipped.
        StealthCache.Info minfo = (target instanceof Player) ? stealth.get(tid) : null;

        // 0.015 is the same "standing still" speed threshold StealthCache uses.
        boolean stationarySneak = (minfo != null && minfo.sneaking && minfo.speed < 0.015);

        // The mob recently heard this target or is already aware of it
        boolean sensorPrimed = (brain.lastHeardCauseId == tid && me.m_9236_().m_46467_() - brain.lastHeardTime <= 80)
                || (brain.awarenessTargetId == tid && brain.awareness > 0.25F);

        // 1) Field of view (FOV) — skipped when the cone is disabled
        if (Cfg.fovCos > -0.999) {
            // Only yaw is used, so the cone is horizontal and the target's height above or below
            // the mob is ignored. Yaw 0 gives a look vector of (0, 1) on x/z.
            double yawRad = Math.toRadians(me.m_6080_());
            double lx = -Math.sin(yawRad), lz = Math.cos(yawRad);
            double dx = target.m_20185_() - me.m_20185_(), dz = target.m_20189_() - me.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            // Within 1.5 blocks horizontally the FOV step is skipped and the multiplier stays 1.
            if (len > 1.5) // orientation is hard when really close
            {
                double cos = (lx * dx + lz * dz) / len;
                double fovMul = fovMultiplier(cos, Cfg.fovFovealCos, Cfg.fovCos, Cfg.rearFactor, stationarySneak);
                // A primed sensor wins back 45% of the FOV loss, e.g. 0.60 becomes 0.60 + 0.40 ×
                // 0.45 = 0.78. Foveal boosts of 1.0 or more are left alone.
                if (fovMul < 1.0 && sensorPrimed) {
                    fovMul += (1.0 - fovMul) * 0.45;
                }
                f *= fovMul;
            }
        }

        // 2) Stealth physical state read every tick
        if (minfo != null) {
            f *= minfo.baseFactor;
            // Mobs whose profile has night vision ignore the darkness concealment.
            if (!brain.profile.nightVision)
                f *= minfo.lightFactor;
        }

        // 3) Event history
        if (brain.awarenessTargetId == tid && brain.awareness > 0.25F)
            f *= 1.0 + brain.awareness * 0.35;
        else if (brain.lastHeardCauseId == tid && me.m_9236_().m_46467_() - brain.lastHeardTime <= 80)
            f *= 1.18;

        // Clamp the product, e.g. 2.4 becomes 2.0 and 0.04 becomes 0.10.
        return (f < MIN_FACTOR) ? MIN_FACTOR : ((f > MAX_FACTOR) ? MAX_FACTOR : f);
    }

    /**
     * Pure graded-FOV multiplier from the target-direction cosine (1 = dead ahead,
     * -1 = behind) and the configured cone limits. Foveal ≥ fovFovealCos: concentrated
     * gaze, up to 1.15×; peripheral band down to fovCos: 1.0 (0.78 for a stationary sneaker);
     * behind: ramps from 1.0 down to rearFactor.
     */
    public static double fovMultiplier(double cos, double fovFovealCos, double fovCos, double rearFactor) {
        return fovMultiplier(cos, fovFovealCos, fovCos, rearFactor, false);
    }

    public static double fovMultiplier(double cos, double fovFovealCos, double fovCos, double rearFactor, boolean stationarySneak) {
        // Same "cone disabled" threshold as the guard in visibilityFactor.
        if (fovCos <= -0.999) {
            return 1.0;
        }

        if (cos >= fovFovealCos) {
            // The floor of 0.01 keeps the division finite when fovFovealCos is 1.
            double span = Math.max(0.01, 1.0 - fovFovealCos);
            double t = Math.min(1.0, Math.max(0.0, (cos - fovFovealCos) / span));
            return 1.08 + 0.07 * t;
        }

        if (cos >= fovCos) {
            return stationarySneak ? 0.78 : 1.0;
        }

        // Behind the cone the multiplier falls linearly over 0.42 of cosine and then holds at
        // rearFactor. For example, fovCos 0, rearFactor 0.5 and cos −0.21 give t = 0.5 and a
        // multiplier of 0.75.
        double t = Math.min(1.0, (fovCos - cos) / 0.42);
        return 1.0 - (1.0 - rearFactor) * t;
    }

    private Perception() {}
}
