// Stand-in for the host (Minecraft/Forge): drives a mob's walk input: toward a wanted position, or a strafe (forward, sideways).
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MoveControl {
    enum Op { WAIT, MOVE_TO, STRAFE }

    private final Mob mob;
    private Op op = Op.WAIT;
    private double wx, wy, wz, speed = 1;
    private float fwd, strafe;

    public MoveControl(Mob mob) { this.mob = mob; }

    public void m_6849_(double x, double y, double z, double speed) { wx = x; wy = y; wz = z; this.speed = speed; op = Op.MOVE_TO; }

    public void m_24988_(float forward, float sideways) { fwd = forward; strafe = sideways; speed = 1; op = Op.STRAFE; }

    public void tick() {
        float v = (float) (speed * mob.m_21133_(Attributes.MOVEMENT_SPEED));
        if (op == Op.STRAFE) {
            mob.m_21564_(fwd * v);
            mob.m_21570_(strafe * v);
            op = Op.WAIT;
        } else if (op == Op.MOVE_TO) {
            op = Op.WAIT;
            double dx = wx - mob.m_20185_(), dz = wz - mob.m_20189_();
            // Minecraft counts height in this stop test too, and makes the mob jump up onto higher
            // blocks; this stub does neither.
            if (dx * dx + dz * dz < 2.5e-7) { mob.m_21564_(0); return; }
            mob.m_146922_(LookControl.approach(mob.m_146908_(), (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f, 90f));
            mob.m_21564_(v);
            mob.m_21570_(0);
        } else {
            mob.m_21564_(0);
            mob.m_21570_(0);
        }
    }
}
