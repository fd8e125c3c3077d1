// Stand-in for the host (Minecraft/Forge): TargetGoal, keeps the mob's target while alive, in follow range and (if required) seen.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean mustSee;
    protected LivingEntity f_26137_;
    protected int unseenMemoryTicks = 60;
    private int unseenTicks;

    public TargetGoal(Mob mob, boolean mustSee) { this.f_26135_ = mob; this.mustSee = mustSee; }

    protected double m_7623_() {
        AttributeInstance a = f_26135_.m_21051_(Attributes.f_22277_);
        return a == null ? 16.0 : a.m_22135_();
    }

    public TargetGoal m_26146_(int ticks) { unseenMemoryTicks = ticks; return this; }

    // Alive, present and attackable (m_6779_ leaves out creative/spectator players).
    protected boolean valid(LivingEntity t) {
        return t != null && t.m_6084_() && !t.m_213877_() && f_26135_.m_6779_(t);
    }

    @Override
    public boolean m_8045_() {
        LivingEntity t = f_26135_.m_5448_();
        if (t == null) t = f_26137_;
        if (!valid(t) || f_26135_.m_7307_(t)) return false;
        double r = m_7623_();
        if (f_26135_.m_20280_(t) > r * r) return false;
        // The game counts this limit through its reduced tick delay (half, rounded up); here the
        // full value is used.
        if (mustSee) {
            if (f_26135_.m_21574_().m_148306_(t)) unseenTicks = 0;
            else if (++unseenTicks > unseenMemoryTicks) return false;
        }
        // The game also sets the mob's target to this one here.
        return true;
    }

    @Override public void m_8056_() { unseenTicks = 0; }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
        f_26137_ = null;
    }
}
