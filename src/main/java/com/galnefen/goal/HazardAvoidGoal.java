/*
 * Makes a mob run from the hazard point the brain recorded (hazardPos, hazardRadius, hazardUntil)
 * while that report is live. canUse throttles the search for a flight point to once every five
 * ticks. start paths to the point at speed 1.35, and tick turns the gaze toward it after a short
 * delay. The goal continues until navigation finishes or 20 ticks after the hazard expires, and
 * stop clears the stored point.
 */
package com.galnefen.goal;

import com.galnefen.config.Cfg;
import com.galnefen.core.MobBrain;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.phys.Vec3;

/**
 * Runs away from a recently reported hazard. A small cooldown limits how often
 * a flight point is searched.
 */
public final class HazardAvoidGoal extends Goal implements GoalInjector.ApexGoal {
    private final MobBrain brain;
    /**
     * Taken from brain.pmob; inject only creates this goal when pmob is non-null.
     */
    private final PathfinderMob mob;
    /**
     * Game time before which no new flight point is searched.
     */
    private long nextTry;
    private long startTick;
    /**
     * Flight point chosen in canUse and read by start and tick; null when none was found or after
     * stop.
     */
    private Vec3 dest;

    public HazardAvoidGoal(MobBrain brain) {
        this.brain = brain;
        mob = brain.pmob;
        m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        if (!Cfg.hazards || brain.removed || brain.hazardPos == null)
            return false;
        if ((mob instanceof TamableAnimal tame && (tame.m_21825_() || tame.m_21827_()))
                || mob instanceof Shulker || mob instanceof WitherBoss || mob instanceof Warden)
            return false; // Sitting pets, shulkers, withers and wardens never flee.
        long now = mob.m_9236_().m_46467_();
        if (now >= brain.hazardUntil || now < nextTry)
            return false;
        // The cooldown is set before the search, so a failed search also waits five ticks.
        nextTry = now + 5L;
        dest = flightPoint();
        return dest != null;
    }

    /** Tries a few random points away from the hazard that end up farther from it. */
    private Vec3 flightPoint() {
        // Example: hazardRadius 2.5 gives ceil 3 plus 4, a search radius of 7 blocks.
        int radius = (int) Math.ceil(brain.hazardRadius) + 4;
        double currentDistance = mob.m_20182_().m_82557_(brain.hazardPos);
        for (int i = 0; i < 3; i++) {
            Vec3 candidate = DefaultRandomPos.m_148407_(mob, radius, 4, brain.hazardPos);
            // Distances are squared. With radius 2.5 (6.25) and the mob at distance 3 (9), a
            // candidate must be more than 9 away, beyond both the mob's distance and the hazard
            // edge.
            if (candidate != null
                    && candidate.m_82557_(brain.hazardPos) > Math.max(currentDistance,
                    brain.hazardRadius * brain.hazardRadius))
                return candidate;
        }
        return null;
    }

    @Override
    public void m_8056_() {
        startTick = mob.m_9236_().m_46467_();
        mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, 1.35D);
    }

    @Override
    public void m_8037_() {
        // For the first five ticks the look control is left to the movement. After that the mob
        // looks horizontally at the flight point from its own eye height.
        if (dest != null && mob.m_9236_().m_46467_() - startTick >= 5L)
            mob.m_21563_().m_24950_(dest.f_82479_, mob.m_20188_(), dest.f_82481_, 30F, 30F);
    }

    @Override
    public boolean m_8045_() {
        // Ends once the path completes, or 20 ticks after hazardUntil even if still moving.
        return !brain.removed && !mob.m_21573_().m_26571_()
                && mob.m_9236_().m_46467_() < brain.hazardUntil + 20;
    }

    @Override
    public void m_8041_() {
        dest = null;
    }
}
