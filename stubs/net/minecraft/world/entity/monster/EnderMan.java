// Stand-in for the host (Minecraft/Forge): EnderMan: neutral melee mob, fights back when hurt and targets a player who stares at its head; hurt by water.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EnderMan extends Monster implements NeutralMob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }

    @Override public boolean m_6126_() { return true; } // hurt by water

    @Override
    protected void m_8099_() {
        hostileGoals(true, false);
        f_21346_.m_25352_(1, new StareTargetGoal());
    }

    /** The player's view passes within a narrowing cone of the eyes (tighter with distance), with a clear line. */
    boolean isLookedAtBy(Player p) {
        Vec3 a = p.m_146892_(), b = m_146892_(), look = p.m_20154_();
        double dx = b.f_82479_ - a.f_82479_, dy = b.f_82480_ - a.f_82480_, dz = b.f_82481_ - a.f_82481_, d = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double dot = (look.f_82479_ * dx + look.f_82480_ * dy + look.f_82481_ * dz) / d;
        return dot > 1 - 0.025 / d && p.m_142582_(this);
    }

    private class StareTargetGoal extends TargetGoal {
        private Player starer;
        StareTargetGoal() { super(EnderMan.this, false); m_7021_(EnumSet.of(Flag.TARGET)); }
        @Override public boolean m_8036_() {
            starer = null;
            double r = m_7623_();
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(r), p -> valid(p) && isLookedAtBy(p)))
                if (starer == null || m_20280_(p) < m_20280_(starer)) starer = p;
            return starer != null;
        }
        @Override public void m_8056_() { m_6710_(starer); super.m_8056_(); }
    }
}
