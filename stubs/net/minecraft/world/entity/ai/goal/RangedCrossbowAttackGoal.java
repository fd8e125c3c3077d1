// Stand-in for the host (Minecraft/Forge): RangedCrossbowAttackGoal, charges the held crossbow, waits, then fires.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;

public class RangedCrossbowAttackGoal<T extends Mob & CrossbowAttackMob> extends Goal {
    private enum State { UNCHARGED, CHARGING, CHARGED, READY }
    private final T mob;
    private final double speed;
    private final float radiusSqr;
    private State state = State.UNCHARGED;
    private int seeTime, delay, repath;

    public RangedCrossbowAttackGoal(T mob, double speed, float radius) {
        this.mob = mob; this.speed = speed; this.radiusSqr = radius * radius;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    private boolean holdingCrossbow() { return mob.m_21205_().m_41720_() instanceof CrossbowItem; }

    @Override public boolean m_8036_() { return mob.m_5448_() != null && mob.m_5448_().m_6084_() && holdingCrossbow(); }
    @Override public boolean m_8045_() { return (m_8036_() || !mob.m_21573_().m_26571_()) && holdingCrossbow(); }
    @Override public boolean m_183429_() { return true; }

    @Override
    public void m_8041_() {
        seeTime = 0;
        // Minecraft's stop also clears the mob's target and marks the crossbow uncharged; this
        // stub keeps both.
        if (mob.m_6117_()) { mob.m_5810_(); mob.m_6136_(false); }
        mob.m_21573_().m_26573_();
    }

    /** The mob's target (a brain-driven user gives its remembered attack target). */
    protected LivingEntity target() { return mob.m_5448_(); }

    @Override
    public void m_8037_() {
        LivingEntity t = target();
        if (t == null) return;
        boolean sees = mob.m_21574_().m_148306_(t);
        seeTime = sees ? Math.max(seeTime, 0) + 1 : Math.min(seeTime, 0) - 1;
        if (mob.m_20280_(t) > radiusSqr || seeTime < 5) {
            if (--repath <= 0) { mob.m_21573_().m_5624_(t, speed); repath = 20; }
        } else { repath = 0; mob.m_21573_().m_26573_(); }
        ItemStack bow = mob.m_21205_();
        if (state == State.UNCHARGED && !CrossbowItem.m_40932_(bow)) {
            // Charging starts whenever the target is seen, even while still closing in; Minecraft
            // starts charging only once the mob stops approaching, that is, in range and seeing
            // the target at least 5 ticks.
            if (sees) { mob.m_6672_(InteractionHand.MAIN_HAND); state = State.CHARGING; mob.m_6136_(true); }
        } else if (state == State.UNCHARGED) {
            state = State.CHARGED; delay = 20;
        } else if (state == State.CHARGING) {
            if (!mob.m_6117_()) state = State.UNCHARGED;
            else if (mob.m_21252_() >= CrossbowItem.m_40939_(bow)) {
                mob.m_21253_();
                if (!CrossbowItem.m_40932_(bow)) CrossbowItem.m_40884_(bow, true);
                state = State.CHARGED;
                delay = 20 + mob.m_217043_().m_188503_(20);
                mob.m_6136_(false);
            }
        } else if (state == State.CHARGED && --delay <= 0) {
            state = State.READY;
        } else if (state == State.READY && sees) {
            mob.m_6504_(t, 1.6F);
            if (CrossbowItem.m_40932_(bow)) CrossbowItem.m_40884_(bow, false);
            state = State.UNCHARGED;
        }
    }
}
