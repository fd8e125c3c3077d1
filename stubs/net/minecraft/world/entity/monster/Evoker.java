// Stand-in for the host (Minecraft/Forge): Evoker: spellcaster that keeps away from players it targets and casts at a seen target, standing still for the warm-up: three vexes now and then, else fangs.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new SpellGoal());
        f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, Player.class, 8f, 0.6, 1.0));
        illagerGoals(false);
    }

    /**
     * A 20-tick warm-up, then the spell: three vexes beside it (every 340 ticks, while fewer than 8 are near), else fangs
     * (every 100 ticks) that do 6 magic damage when the target is still within 2 blocks of where it stood at the start.
     */
    private class SpellGoal extends Goal {
        private int warmup, nextFangs, nextSummon;
        private boolean summon;
        private Vec3 spot;

        SpellGoal() { m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean m_8036_() {
            LivingEntity t = m_5448_();
            return t != null && t.m_6084_() && m_21574_().m_148306_(t) && f_19797_ >= Math.min(nextFangs, nextSummon);
        }
        @Override public boolean m_8045_() { return warmup > 0 && m_5448_() != null; }
        @Override public void m_8056_() {
            summon = f_19797_ >= nextSummon && m_9236_().m_45976_(Vex.class, m_20191_().m_82400_(16)).size() < 8;
            if (summon) nextSummon = f_19797_ + 340; else nextFangs = f_19797_ + 100;
            spot = m_5448_().m_20182_();
            warmup = 20;
            castSpell(20);
            m_21573_().m_26573_();
        }
        @Override public void m_8041_() { castSpell(0); }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            m_21563_().m_24960_(t, 10f, 10f);
            if (--warmup > 0) return;
            if (!summon) {
                if (t.m_20238_(spot) < 4) t.m_6469_(new DamageSource(Evoker.this, null), 6f);
                return;
            }
            for (int i = -1; i <= 1; i++) {
                Vex vex = EntityType.VEX.create(m_9236_());
                vex.moveTo(m_20185_() + i, m_20186_() + 1, m_20189_());
                vex.m_6710_(t);
                m_9236_().m_7967_(vex);
            }
        }
    }
}
