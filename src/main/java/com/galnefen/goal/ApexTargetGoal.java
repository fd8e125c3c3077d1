/*
 * Makes a target request queued on the brain the mob's actual target. The request is
 * pendingTargetId, with pendingUntil as its deadline. canUse looks up that id and checks the
 * entity. start passes the entity to the brain and the mob, then consumes the request. stop
 * forgets the chosen entity.
 */
package com.galnefen.goal;

import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;

/** Target goal that adopts the pending target queued on the brain while it is still valid. */
public final class ApexTargetGoal extends TargetGoal implements GoalInjector.ApexGoal {
    private final MobBrain brain;
    /**
     * Entity chosen by canUse and consumed by start; it is null again after stop.
     */
    private LivingEntity candidate;

    public ApexTargetGoal(MobBrain brain) {
        // The false flag means the mob does not need to see the target to keep it.
        super(brain.mob, false);
        this.brain = brain;
        this.m_7021_(EnumSet.of(Goal.Flag.TARGET));
        this.m_26146_(200);
    }

    @Override
    public boolean m_8036_() {
        if (brain.pendingTargetId == -1 || brain.removed) {
            return false;
        }
        // The request is honoured only while the brain is actively hostile, game time has not
        // passed pendingUntil, and the mob has no target yet.
        if (brain.isActivelyHostile()
                && this.f_26135_.m_9236_().m_46467_() <= brain.pendingUntil
                && this.f_26135_.m_5448_() == null) {
            Entity entity = this.f_26135_.m_9236_().m_6815_(brain.pendingTargetId);
            if (entity instanceof LivingEntity target
                    && AIUtil.validTarget(target)
                    && this.f_26135_.m_6779_(target)
                    && !this.f_26135_.m_7307_(target)) {
                candidate = target;
                return true;
            }
        }
        // Expired or invalid requests are dropped.
        brain.pendingTargetId = -1;
        return false;
    }

    @Override
    public void m_8056_() {
        brain.allowTarget(candidate, this.f_26135_.m_9236_().m_46467_(), 5);
        this.f_26135_.m_6710_(candidate);
        // Setting the inherited target field as well lets the base class's continue check track
        // this same entity.
        f_26137_ = candidate;
        brain.pendingTargetId = -1;
        super.m_8056_();
    }

    @Override
    public void m_8041_() {
        super.m_8041_();
        candidate = null;
    }
}
