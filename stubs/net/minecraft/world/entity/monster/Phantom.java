// Stand-in for the host (Minecraft/Forge): Phantom: flying hostile that targets players, circles and swoops at its target, steering by nudging its velocity; burns in daylight.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Phantom extends FlyingMob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        // The game steers a phantom with separate circling, swooping and strategy goals and its
        // own move control; here one always-active goal turns its velocity a tenth of the way
        // toward the wanted velocity each tick.
        f_21345_.m_25352_(1, new FlightGoal());
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true) {
            @Override protected AABB searchArea(double r) { return m_20191_().m_82377_(r, 64, r); } // looks far down
        });
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    @Override protected boolean burnsInDaylight() { return true; }

    /** Circles 10 blocks round its anchor (12 above its target once it has one), swooping at the target 40 ticks in every 100. */
    private class FlightGoal extends Goal {
        private int timer;
        private Vec3 anchor;
        FlightGoal() { m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override public boolean m_8036_() { return true; }
        @Override public void m_8037_() {
            if (anchor == null) anchor = m_20182_();
            LivingEntity t = m_5448_() != null && m_5448_().m_6084_() ? m_5448_() : null;
            boolean swoop = t != null && ++timer % 100 > 60;
            double a = f_19797_ * 0.03, cx = t != null ? t.m_20185_() : anchor.f_82479_, cy = t != null ? t.m_20186_() + 12 : anchor.f_82480_,
                    cz = t != null ? t.m_20189_() : anchor.f_82481_;
            double dx = (swoop ? cx : cx + 10 * Math.cos(a)) - m_20185_(), dy = (swoop ? t.m_20227_(0.5) : cy) - m_20186_(),
                    dz = (swoop ? cz : cz + 10 * Math.sin(a)) - m_20189_(), d = Math.max(1e-3, Math.sqrt(dx * dx + dy * dy + dz * dz));
            Vec3 v = m_20184_();
            double sp = swoop ? 0.6 : 0.4;
            m_20334_(v.f_82479_ + (dx / d * sp - v.f_82479_) * 0.1, v.f_82480_ + (dy / d * sp - v.f_82480_) * 0.1, v.f_82481_ + (dz / d * sp - v.f_82481_) * 0.1);
            m_146922_((float) Math.toDegrees(Math.atan2(m_20184_().f_82481_, m_20184_().f_82479_)) - 90f);
            if (swoop && m_20191_().intersects(t.m_20191_())) { m_7327_(t); timer = 0; }
        }
    }
}
