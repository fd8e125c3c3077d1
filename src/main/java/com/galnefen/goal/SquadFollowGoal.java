package com.galnefen.goal;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;
import com.galnefen.squad.Squad;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.Vec3;

/**
 * Squad cohesion: an idle squad member that drifts too far from its living leader walks back to
 * a slot around the leader.
 */
public final class SquadFollowGoal extends Goal implements GoalInjector.ApexGoal {
    private final MobBrain brain;
    private final PathfinderMob mob;
    /** Reused mutable cursor for the sky and slot block probes. */
    private static final BlockPos.MutableBlockPos FOLLOW_CURSOR = new BlockPos.MutableBlockPos();
    /**
     * Both are game-time ticks. Each is compared against the level's current time.
     */
    private long nextCheck, nextPath;

    public SquadFollowGoal(MobBrain brain) {
        this.brain = brain; this.mob = brain.pmob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    private boolean eligible() {
        Squad squad = brain.squad;
        if (!Cfg.squadCohesion || brain.removed || !brain.isActivelyHostile() || brain.needsShelter
            || squad == null || squad.leader == brain || !squad.leaderAlive()) return false; // no squad / I am the leader / leader dead
        if (mob.m_5448_() != null) return false;        // already engaged, combat goals take over
        if (brain.investigatePos != null) return false;    // already investigating, don't hijack
        if (mob.m_20159_() || mob.m_21523_()) return false;
        if (mob instanceof Raider ra && ra.m_37886_()
            && (ra.m_37888_() || !brain.ai.level.m_8802_(ra.m_20183_())))
            return false;
        // A sun-sensitive follower out of the sun does not follow a leader standing under open sky.
        if (!brain.inDaylightExposure && mob.m_9236_().m_46461_() && !mob.m_20071_()
            && mob.m_6844_(EquipmentSlot.HEAD).m_41619_() && MobBrain.isSunSensitiveUndead(mob)) {
            // The leader's eye position is probed. A follower stays while its leader stands under
            // open sky.
            FOLLOW_CURSOR.m_122178_(Mth.m_14107_(squad.leader.mob.m_20185_()), Mth.m_14107_(squad.leader.mob.m_20188_()), Mth.m_14107_(squad.leader.mob.m_20189_()));
            if (mob.m_9236_().m_45527_(FOLLOW_CURSOR)) return false;
        }
        return true;
    }

    @Override
    public boolean m_8036_() {
        long now = mob.m_9236_().m_46467_();
        if (now < nextCheck) return false;
        // Eligibility is checked at most once per 20 ticks.
        nextCheck = now + 20;
        // 100 is 10 squared. Following starts only beyond 10 blocks.
        return eligible() && mob.m_20280_(brain.squad.leader.mob) > 100.0; // > 10 blocks away
    }

    @Override
    public boolean m_8045_() { return eligible() && mob.m_20280_(brain.squad.leader.mob) > 16.0; }

    /**
     * Resetting nextPath lets the first tick start a path at once.
     */
    @Override public void m_8056_() { nextPath = 0; }
    @Override public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        long now = mob.m_9236_().m_46467_();
        // The path is renewed at most once per 20 ticks.
        if (now < nextPath) return; nextPath = now + 20;
        Mob lm = brain.squad.leader.mob;
        // angle: 120, 160, 200, 240 degree cycle; distance: 2.5, 3.5, 4.5 radius cycle.
        Vec3 slot = AIUtil.orbitPoint(lm.m_20182_(), lm.m_146908_(), 120.0 + 40.0 * (brain.squadIndex % 4), 2.5 + (brain.squadIndex % 3));
        // use the slot only if feet and head are free and the floor below is sturdy
        int sx = Mth.m_14107_(slot.f_82479_), sy = Mth.m_14107_(slot.f_82480_), sz = Mth.m_14107_(slot.f_82481_);
        FOLLOW_CURSOR.m_122178_(sx, sy, sz);
        boolean okSlot = mob.m_9236_().m_8055_(FOLLOW_CURSOR).m_60812_(mob.m_9236_(), FOLLOW_CURSOR).m_83281_();
        if (okSlot) {
            FOLLOW_CURSOR.m_122178_(sx, sy + 1, sz);
            okSlot = mob.m_9236_().m_8055_(FOLLOW_CURSOR).m_60812_(mob.m_9236_(), FOLLOW_CURSOR).m_83281_();
        }
        if (okSlot) {
            FOLLOW_CURSOR.m_122178_(sx, sy - 1, sz);
            okSlot = mob.m_9236_().m_8055_(FOLLOW_CURSOR).m_60783_(mob.m_9236_(), FOLLOW_CURSOR, Direction.UP);
        }
        if (okSlot) mob.m_21573_().m_26519_(slot.f_82479_, slot.f_82480_, slot.f_82481_, 1.0);
        else mob.m_21573_().m_5624_(lm, 1.0); // blocked slot fallback, just run toward the leader
    }
}
