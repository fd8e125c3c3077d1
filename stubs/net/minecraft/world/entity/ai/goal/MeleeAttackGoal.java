// Stand-in for the host (Minecraft/Forge): MeleeAttackGoal, starts (checked once a second) when there is a target, chases it (re-paths while it sees it, or always when following unseen) and hits it in reach (20-tick cooldown).
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class MeleeAttackGoal extends Goal {
    protected final PathfinderMob mob;
    private final double speed;
    private final boolean followUnseen;
    private int repath, cooldown;
    private long lastCheck = -20;

    public MeleeAttackGoal(PathfinderMob mob, double speed, boolean followUnseen) {
        this.mob = mob; this.speed = speed; this.followUnseen = followUnseen;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean attackable(LivingEntity t) {
        return t != null && t.m_6084_() && mob.m_6779_(t);
    }

    /** Looks for a target to chase at most once a second. */
    @Override public boolean m_8036_() {
        long now = mob.m_9236_().m_46467_();
        if (now - lastCheck < 20) return false;
        lastCheck = now;
        return attackable(mob.m_5448_());
    }
    @Override public boolean m_8045_() { return attackable(mob.m_5448_()) && (followUnseen || !mob.m_21573_().m_26571_()); }
    @Override public void m_8056_() { mob.m_21573_().m_5624_(mob.m_5448_(), speed); repath = 0; cooldown = 0; }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        double d = mob.m_20280_(t);
        if (--repath <= 0 && (followUnseen || mob.m_21574_().m_148306_(t))) {
            repath = d > 1024 ? 14 : d > 256 ? 9 : 4;
            mob.m_21573_().m_5624_(t, speed);
        }
        if (cooldown > 0) cooldown--;
        double w = mob.m_20205_() * 2.0;
        if (d <= w * w + t.m_20205_() && cooldown <= 0) {
            cooldown = 20;
            mob.m_6674_(InteractionHand.MAIN_HAND);
            mob.m_7327_(t);
        }
    }
}
