// Stand-in for the host (Minecraft/Forge): Ravager: melee raider; a hit on a raised shield stuns it, and it roars when the stun ends (timers count down).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Ravager extends Raider {
    private int stunTicks, roarTicks;

    public Ravager(EntityType<? extends Ravager> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        hostileGoals(true, true);
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, true));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    public int m_33364_() { return stunTicks; }
    public int m_33366_() { return roarTicks; }
    /** Stunned (e.g. blocked by a shield), then roars when the stun ends. */
    public void stun(int ticks) { stunTicks = ticks; }

    /** A hit on a raised shield does no harm and stuns the ravager for 40 ticks. */
    @Override
    public boolean m_7327_(Entity t) {
        if (!(t instanceof LivingEntity l && l.m_21254_())) return super.m_7327_(t);
        stun(40);
        return false;
    }

    @Override
    public void m_8119_() {
        if (stunTicks > 0 && --stunTicks == 0) roarTicks = 20;
        else if (roarTicks > 0) roarTicks--;
        if (stunTicks > 0) m_21573_().m_26573_();
        super.m_8119_();
    }

    /** Stunned or roaring: immobile, its goals do not run and it stands still. */
    @Override
    protected void serverAiStep() {
        if (stunTicks == 0 && roarTicks == 0) { super.serverAiStep(); return; }
        m_21564_(0);
        m_21570_(0);
    }
}
