// Stand-in for the host (Minecraft/Forge): math helpers.
package net.minecraft.util;

public class Mth {
    public static int m_14107_(double v) { int i = (int) v; return v < i ? i - 1 : i; }
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static double m_14008_(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float m_14189_(float t, float a, float b) { return a + t * (b - a); }

    /** Keeps angle a (degrees) within max of angle b. */
    public static float m_14094_(float a, float b, float max) {
        float d = (a - b) % 360f;
        if (d >= 180f) d -= 360f;
        if (d < -180f) d += 360f;
        return b + Math.max(-max, Math.min(max, d));
    }
}
