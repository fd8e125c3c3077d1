// Stand-in for the host (Minecraft/Forge): Creeper: swells toward a near target, explodes (hurts nearby, discards) at full swell.
package net.minecraft.world.entity.monster;

import java.util.ArrayList;
import java.util.EnumSet;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Creeper extends Monster {
    private static final int MAX_SWELL = 30;
    private int swell, oldSwell, swellDir = -1;
    private boolean ignited, powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new SwellGoal());
        f_21345_.m_25352_(4, new MeleeAttackGoal(this, 1.0, false));
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8f));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        f_21346_.m_25352_(2, new HurtByTargetGoal(this));
    }

    public int m_32310_() { return swellDir; }
    public void m_32283_(int dir) { swellDir = dir; }
    public boolean m_32311_() { return ignited; }
    public void ignite() { ignited = true; }
    public boolean m_7090_() { return powered; }
    public void setPowered(boolean p) { powered = p; }
    public float m_32320_(float partial) { return (oldSwell + (swell - oldSwell) * partial) / (MAX_SWELL - 2); }

    @Override
    public void m_8119_() {
        if (m_6084_()) {
            oldSwell = swell;
            if (ignited) swellDir = 1;
            swell = Math.max(0, swell + swellDir);
            if (swell >= MAX_SWELL) { explode(); return; }
        }
        super.m_8119_();
    }

    private void explode() {
        // The game makes a real explosion that can break blocks; this stub only hurts living
        // entities within twice the radius, e.g. 3 blocks from an unpowered one: 21 * (1 - 3/6) =
        // 10.5.
        float radius = powered ? 6f : 3f;
        for (Entity e : new ArrayList<>(m_9236_().entities())) {
            double d = Math.sqrt(e.m_20280_(this));
            if (e != this && e instanceof LivingEntity l && d < radius * 2)
                l.m_6469_(new DamageSource(this), (float) (radius * 7 * (1 - d / (radius * 2))));
        }
        m_146870_();
    }

    /** Swells while the target is close, stops swelling once it gets away. */
    private class SwellGoal extends Goal {
        SwellGoal() { m_7021_(EnumSet.of(Flag.MOVE)); }
        @Override public boolean m_8036_() {
            LivingEntity t = m_5448_();
            return swellDir > 0 || t != null && m_20280_(t) < 9;
        }
        @Override public void m_8056_() { m_21573_().m_26573_(); }
        @Override public void m_8041_() { swellDir = -1; }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            // The game also needs line of sight to keep swelling, which this stub does not check.
            swellDir = t != null && t.m_6084_() && m_20280_(t) < 49 ? 1 : -1;
        }
    }
}
