// Stand-in for the host (Minecraft/Forge): Vex: now and then charges at its target (charging flag while it rushes in), hits it on contact.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;

public class Vex extends Monster {
    private boolean charging;

    public Vex(EntityType<? extends Vex> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(4, new ChargeGoal());
        hostileGoals(false, true);
    }

    public boolean m_34028_() { return charging; }
    public void setCharging(boolean c) { charging = c; }

    private class ChargeGoal extends Goal {
        ChargeGoal() { m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override public boolean m_8036_() {
            LivingEntity t = m_5448_();
            return t != null && t.m_6084_() && m_21573_().m_26571_() && random.m_188503_(7) == 0 && m_20280_(t) > 4;
        }
        @Override public boolean m_8045_() { LivingEntity t = m_5448_(); return charging && t != null && t.m_6084_() && m_21573_().m_26572_(); }
        /**
         * The game's vex flies through blocks and charges by setting a move-control point at the
         * target's eyes; here it follows a navigation path instead.
         */
        @Override public void m_8056_() { charging = true; m_21573_().m_5624_(m_5448_(), 1.0); }
        @Override public void m_8041_() { charging = false; }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            if (t == null) return;
            if (m_20191_().intersects(t.m_20191_())) { m_7327_(t); charging = false; }
            else if (m_20280_(t) < 9) m_21573_().m_5624_(t, 1.0);
        }
    }
}
