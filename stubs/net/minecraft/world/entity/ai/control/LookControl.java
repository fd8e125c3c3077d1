// Stand-in for the host (Minecraft/Forge): turns a mob's head (and pitch) toward a wanted point, limited per tick.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;
    private double wx, wy, wz;
    private float maxYaw, maxPitch;
    private boolean looking;

    public LookControl(Mob mob) { this.mob = mob; }

    public void m_24960_(Entity e, float maxYaw, float maxPitch) { m_24950_(e.m_20185_(), e.m_20188_(), e.m_20189_(), maxYaw, maxPitch); }

    public void m_24950_(double x, double y, double z, float maxYaw, float maxPitch) {
        wx = x; wy = y; wz = z; this.maxYaw = maxYaw; this.maxPitch = maxPitch; looking = true;
    }

    public boolean isLooking() { return looking; }

    public void tick() {
        if (!looking) { mob.f_20885_ = approach(mob.f_20885_, mob.f_20883_, 10f); return; }
        // Minecraft follows each look request for two ticks and resets most mobs' pitch every
        // tick; here a request lasts one tick and pitch is never reset.
        looking = false;
        double dx = wx - mob.m_20185_(), dy = wy - mob.m_20188_(), dz = wz - mob.m_20189_();
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
        mob.f_20885_ = approach(mob.f_20885_, yaw, maxYaw);
        mob.setXRot(approach(mob.getXRot(), pitch, maxPitch));
    }

    public static float approach(float from, float to, float max) {
        float d = (to - from) % 360;
        if (d >= 180) d -= 360;
        if (d < -180) d += 360;
        return from + Math.max(-max, Math.min(max, d));
    }
}
