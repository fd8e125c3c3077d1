package com.galnefen.core;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Geometry and difficulty helpers. */
public final class AIUtil {
    /** Multiplier for the world difficulty: 0.5 on peaceful up to 1.3 on hard. */
    public static double difficulty(Level level) {
        // Exhaustive switch with no default, so every Difficulty constant must have a case.
        Difficulty d = level.m_46791_();
        return switch (d) {
            case PEACEFUL -> 0.5;
            case EASY -> 0.7;
            case NORMAL -> 1.0;
            case HARD -> 1.3;
        };
    }

    /** -1 on peaceful and easy, 0 on normal, +1 on hard. */
    public static int difficultyOffset(Level level) {
        return switch (level.m_46791_()) {
            case PEACEFUL, EASY -> -1;
            case NORMAL -> 0;
            case HARD -> 1;
        };
    }

    /** A living, targetable entity: alive, not removed, and not a creative or spectator player. */
    public static boolean validTarget(LivingEntity e) {
        if (e == null || !e.m_6084_() || e.m_213877_()) return false;
        if (e instanceof Player player) return !player.m_7500_() && !player.m_5833_();
        return true;
    }

    /**
     * Dot product of the observer's horizontal look direction with the horizontal direction to
     * the subject: +1 = staring right at it, 0 = beside it, -1 = behind it.
     */
    public static double facing(Entity observer, Entity subject) {
        // Look vector is (-sin yaw, cos yaw): yaw 0 points along +z, yaw 90 along -x.
        double yaw = Math.toRadians(observer.m_6080_());
        double lx = -Math.sin(yaw);
        double lz = Math.cos(yaw);
        double dx = subject.m_20185_() - observer.m_20185_();
        double dz = subject.m_20189_() - observer.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        // With the subject almost on the observer, the direction is undefined; count it as
        // directly ahead instead of dividing by near zero.
        if (len < 1.0e-4) return 1.0;
        return (lx * dx + lz * dz) / len;
    }

    /** Which side of the observer's facing line the subject is on: +1 = right, -1 = left. */
    public static int side(Entity observer, Entity subject) {
        // A subject exactly on the facing line, ahead or behind, gives a zero cross product and
        // counts as +1.
        double yaw = Math.toRadians(observer.m_6080_());
        double lx = -Math.sin(yaw);
        double lz = Math.cos(yaw);
        double dx = subject.m_20185_() - observer.m_20185_();
        double dz = subject.m_20189_() - observer.m_20189_();
        // 2D cross product of the facing vector with the direction to the subject.
        return (lx * dz - lz * dx) >= 0 ? 1 : -1;
    }

    /** A point at `radius` from `center`, in the direction `yawDeg + angleDeg`. */
    public static Vec3 orbitPoint(Vec3 center, float yawDeg, double angleDeg, double radius) {
        double a = Math.toRadians(yawDeg + angleDeg);
        // Same convention as facing: angleDeg 0 is straight ahead of yawDeg. Example: yaw 0, angle
        // 90, radius 2 gives center.x - 2, same z. Y is kept.
        return new Vec3(center.f_82479_ - Math.sin(a) * radius, center.f_82480_, center.f_82481_ + Math.cos(a) * radius);
    }

    /**
     * Y is ignored; squared so callers can compare against a squared radius without sqrt.
     */
    public static double horizontalDistSqr(double ax, double az, double bx, double bz) {
        double dx = ax - bx;
        double dz = az - bz;
        return dx * dx + dz * dz;
    }

    /**
     * Expects lo <= hi; a NaN v fails both tests and comes back unchanged.
     */
    public static float clamp(float v, float lo, float hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    private AIUtil() {}
}
