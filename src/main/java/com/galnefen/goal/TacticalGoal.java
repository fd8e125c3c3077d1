/*
 * Steers a mob's movement toward its target each tick, according to the brain's current tactic:
 * HOLD circles at a standoff ring, FLANK paths to the brain's flank point, RETREAT falls back, and
 * KITE and REPOSITION path to scored firing spots. The admission test in m_8036_ is returned
 * unchanged by m_8045_, so the conditions for keeping the goal equal those for starting it.
 * m_8037_ resyncs `running` with brain.tactic on every tick and resets the path timing whenever it
 * changes. Across ticks the goal keeps a path throttle (nextPath with lastTx/lastTz), the last
 * destination, and a strafing flag. stopStrafe uses that flag to release direct move input once.
 * Ranged tactics let the species specialists fire before the goal moves the mob.
 */
package com.galnefen.goal;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.MobProfile;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.species.CreeperSpecialist;
import com.galnefen.species.EliteSpecialist;
import com.galnefen.species.IllagerSpecialist;
import com.galnefen.species.SkeletonSpecialist;
import com.galnefen.species.SpiderSpecialist;
import com.galnefen.species.ZombieSpecialist;
import com.galnefen.tactics.TacticalPlanner;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.BreakDoorGoal;
import net.minecraft.world.entity.ai.goal.DoorInteractGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Drives the mob's movement against its target for the current tactic:
 * hold (circle the target at a standoff ring), flank, retreat, kite, or
 * reposition to a better firing spot.
 */
public final class TacticalGoal extends Goal implements GoalInjector.ApexGoal {
    private final MobBrain brain;
    private final PathfinderMob mob;

    /**
     * The tactic this goal is currently executing. m_8037_ compares it with brain.tactic on each
     * tick, and a mismatch clears dest, nextPath and any strafe.
     */
    private Tactic running = Tactic.IDLE;
    /**
     * Game time before which path requests are not re-issued, unless the target has moved. A value
     * of 0 forces a request on the next tick.
     */
    private long nextPath;
    /**
     * Countdown of ticks until the HOLD circling may flip direction. It is refilled with 26 to 59
     * ticks.
     */
    private int strafeTimer;
    /**
     * True whenever the goal is driving the mob's move input directly rather than through the
     * navigator. HOLD also uses it to widen the outer ring, which gives hysteresis.
     */
    private boolean strafing;
    /**
     * Target x/z recorded at the last path request. targetMoved compares against these values so a
     * path is re-issued early once the target walks away.
     */
    private double lastTx, lastTz;
    /**
     * Last destination handed to the navigator. Null means there is none, which forces RETREAT and
     * KITE to re-plan and lets REPOSITION pick a spot.
     */
    private Vec3 dest;

    public TacticalGoal(MobBrain brain) {
        this.brain = brain;
        // mob is taken from the brain, so both fields always refer to the same entity.
        this.mob = brain.pmob;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        LivingEntity t = mob.m_5448_();
        // The target is read before these checks but only used after them. A disabled config or a
        // removed brain rejects the goal outright.
        if (!Cfg.tactics || brain.removed) return false;
        // The excluded types and the m_20159_ case never run this goal, whatever tactic the brain
        // holds.
        if (mob.m_20159_() || mob instanceof Blaze || mob instanceof Guardian
                || mob instanceof Vex || mob instanceof Shulker || mob instanceof WitherBoss
                || mob instanceof Warden) return false;
        if (mob instanceof TamableAnimal w && (w.m_21827_() || w.m_21825_())) return false;
        // A swelling creeper in daylight keeps the goal while seeking shelter (see below).
        if (!AIUtil.validTarget(t) || (brain.needsShelter
                && !(mob instanceof Creeper c && c.m_32310_() > 0 && brain.inDaylightExposure))) return false;
        if (mob instanceof Witch && t instanceof Raider) return false;
        if (MobBrain.isMobBusyWithBrainState(mob)) return false;

        // Phase exceptions: leave the mob to its own behaviour while these are live.
        if (mob instanceof SpellcasterIllager sp && sp.m_33736_()) return false;
        if (mob instanceof Ravager rv) {
            if (rv.m_33364_() > 0 || rv.m_33366_() > 0) return false;
        }
        if (mob instanceof Creeper c) {
            if (CreeperSpecialist.isCreeperFleeingFeline(c)) return false;
            if (c.m_32311_()) return false;
            // Inside the creeper swell-suppression window the goal is admitted at once, even when
            // the tactic is not an overlay. m_8037_ therefore has a dedicated branch for
            // non-overlay tactics during that window.
            if (mob.m_9236_().m_46467_() < brain.suppressCreeperSwellUntil) return true;
            // Outside the window, a creeper with a positive m_32310_() is left to its own
            // behaviour unless it is both exposed to daylight and needing shelter.
            if (c.m_32310_() > 0 && !(brain.inDaylightExposure && brain.needsShelter)) return false;
        }

        // Trident-armed drowned in water are admitted regardless of tactic, because m_8037_
        // handles their melee before dispatching on the tactic.
        if (isDrownedUnderwaterTridentMelee(t)) return true;
        if (!brain.tactic.overlay()) return false;
        // HOLD and FLANK step aside while a zombie or raider is working a door or faces a closed
        // one, so the door goals keep control of movement.
        return !((brain.tactic == Tactic.HOLD || brain.tactic == Tactic.FLANK) && isBreakingOrAtClosedDoor(t));
    }

    /**
     * True only for a drowned that is m_20069_ and holds a trident in either hand.
     * ZombieSpecialist decides the rest from the target's m_20069_ and the plain distance, which
     * is the square root of m_20280_.
     */
    private boolean isDrownedUnderwaterTridentMelee(LivingEntity t) {
        if (!(mob instanceof Drowned d) || !d.m_20069_()) return false;
        boolean tridentArmed = (d.m_21205_().m_41720_() instanceof TridentItem)
                || (d.m_21206_().m_41720_() instanceof TridentItem);
        return tridentArmed && ZombieSpecialist.shouldDrownedSwitchToUnderwaterMelee(
                true, true, true, t.m_20069_(), Math.sqrt(d.m_20280_(t)));
    }

    private boolean isBreakingOrAtClosedDoor(LivingEntity t) {
        // Only zombies and raiders take part. Any other mob returns false without scanning its
        // goals or probing blocks.
        if (!(mob instanceof Zombie) && !(mob instanceof Raider)) return false;
        // A door-breaking or door-interaction goal that reports m_7620_ counts as already working
        // a door.
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_7620_() && (wrapped.m_26015_() instanceof BreakDoorGoal
                    || wrapped.m_26015_() instanceof DoorInteractGoal)) {
                return true;
            }
        }
        // Probes the block 1.1 blocks ahead along the horizontal direction to the target, at the
        // mob's feet height. For a target 3 east and 4 south, the unit vector is (0.6, 0.8) and
        // the probe lands at mob + (0.66, 0.88).
        double toT = t.m_20185_() - mob.m_20185_();
        double toTz = t.m_20189_() - mob.m_20189_();
        double mag = Math.sqrt(toT * toT + toTz * toTz);
        // When the target is almost directly above or below, there is no usable direction, and the
        // probe is skipped.
        if (mag > 1.0E-3) {
            COVER_CURSOR.m_122178_(Mth.m_14107_(mob.m_20185_() + toT / mag * 1.1),
                    Mth.m_14107_(mob.m_20186_()),
                    Mth.m_14107_(mob.m_20189_() + toTz / mag * 1.1));
            BlockState frontState = mob.m_9236_().m_8055_(COVER_CURSOR);
            // Only a door whose open property is false counts. An open door lets the tactic keep
            // running.
            if (frontState.m_60734_() instanceof DoorBlock && !frontState.m_61143_(DoorBlock.f_52727_)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public void m_8056_() {
        // Per-run state starts from the brain's current tactic. nextPath = 0 makes the first tick
        // issue a path immediately.
        running = brain.tactic;
        dest = null;
        nextPath = 0;
        strafeTimer = 0;
        mob.m_21561_(true);
    }

    @Override
    public void m_8041_() {
        // Navigation is stopped for every mob except a creeper that is m_20069_ while the brain's
        // tactic is not an overlay; that creeper keeps its current path.
        if (!(mob instanceof Creeper c) || (!c.m_20069_() || brain.tactic.overlay())) {
            mob.m_21573_().m_26573_();
        }
        stopStrafe();
        // Resetting to IDLE and clearing dest means the next start begins without stale plans.
        running = Tactic.IDLE;
        dest = null;
    }

    @Override
    public boolean m_183429_() {
        return true; // drive the navigator every tick
    }

    @Override
    public void m_8037_() {
        LivingEntity t = mob.m_5448_();
        if (t == null) return;
        // The brain may switch tactics between ticks. Dropping dest and nextPath makes the new
        // tactic plan from scratch instead of following the old route.
        if (brain.tactic != running) {
            running = brain.tactic;
            dest = null;
            nextPath = 0;
            stopStrafe();
        }
        long now = mob.m_9236_().m_46467_();

        if (mob instanceof Creeper c) {
            // During the suppression window, m_32283_(-1) is applied on every tick, so the creeper
            // cannot build up swell while the window lasts.
            if (now < brain.suppressCreeperSwellUntil && !c.m_32311_()) {
                c.m_32283_(-1);
                // A creeper in water chasing a target on land paths straight at it. The path is
                // refreshed every 8 ticks, or sooner once the target moves more than 1 block.
                if (c.m_20069_() && !t.m_20069_()) {
                    stopStrafe();
                    mob.m_21563_().m_24960_(t, 30f, 30f);
                    if (now >= nextPath || targetMoved(t, 1.0)) {
                        mob.m_21573_().m_5624_(t, 1.25);
                        nextPath = now + 8;
                        rememberTarget(t);
                    }
                    return;
                }
                // Non-overlay tactics reach here only through the early admission for suppressed
                // creepers. The creeper uses its flank point if one exists; otherwise it backs off
                // at -0.65 forward input while sidestepping at 0.55 in brain.circleDir.
                if (!running.overlay()) {
                    if (brain.flankPoint != null) {
                        tickFlank(t, now);
                    } else {
                        mob.m_21573_().m_26573_();
                        mob.m_21566_().m_24988_(-0.65f, 0.55f * brain.circleDir);
                        mob.m_21391_(t, 30f, 30f);
                        strafing = true;
                    }
                    return;
                }
            }
        }

        // This branch runs before the tactic switch. A qualifying drowned always chases and stabs
        // instead of holding, flanking or kiting.
        if (isDrownedUnderwaterTridentMelee(t)) {
            stopStrafe();
            mob.m_21563_().m_24960_(t, 30f, 30f);
            if (now >= nextPath || targetMoved(t, 1.0)) {
                mob.m_21573_().m_5624_(t, 1.2);
                nextPath = now + 8;
                rememberTarget(t);
            }
            // Attacks are spaced at least 20 ticks apart. nextDrownedMeleeTick starts at 0, so the
            // first hit in range lands at once. The hand swing is issued before m_7327_ is called
            // on the target.
            if (now >= nextDrownedMeleeTick && mob.m_217066_(t)) {
                nextDrownedMeleeTick = now + 20;
                mob.m_6674_(InteractionHand.MAIN_HAND);
                mob.m_7327_(t);
            }
            return;
        }

        // IDLE and any other non-movement tactic fall to the empty default, so the mob is left
        // alone.
        switch (running) {
            case HOLD -> tickHold(t, now);
            case FLANK -> tickFlank(t, now);
            case RETREAT -> tickRetreat(t, now);
            case KITE -> tickKite(t, now);
            case REPOSITION -> tickReposition(t, now);
            default -> {
            }
        }
    }

    private void tickHold(LivingEntity t, long now) {
        double d2 = mob.m_20280_(t);
        // Creeper: close to a short standoff ring, then circle it.
        if (mob instanceof Creeper) {
            // Target out of sight within 9 blocks and no pillar standoff: wait in place
            if (!mob.m_21574_().m_148306_(t) && d2 <= 81 && now >= brain.pillarStandoffUntil) {
                stopStrafe();
                mob.m_21573_().m_26573_();
                mob.m_21563_().m_24960_(t, 30f, 30f);
                return;
            }
            // Ring 5.4-6.0, only giving ground when too close
            double cRing = 5.4 + (brain.squadIndex % 2) * 0.6;
            // Hysteresis: with cRing 5.4, a creeper starts strafing inside 6.3 but only resumes
            // pathing once beyond 7.2. This stops it from flickering between the two modes at the
            // boundary.
            double cOuter = strafing ? cRing + 1.8 : cRing + 0.9;
            if (d2 > cOuter * cOuter) { // not in range yet: close in
                stopStrafe();
                if (now >= nextPath || targetMoved(t, 1.5)) {
                    mob.m_21573_().m_5624_(t, 1.05);
                    nextPath = now + 10;
                    rememberTarget(t);
                }
                return;
            }
            // In range: a small lateral strafe so it does not stand still
            mob.m_21573_().m_26573_();
            // The creeper only backs off when closer than cRing - 0.6 (4.8 for the inner ring, so
            // d2 < 23.04). Otherwise it slides sideways without forward input.
            float cFwd = d2 < (cRing - 0.6) * (cRing - 0.6) ? -0.55f : 0f;
            mob.m_21566_().m_24988_(cFwd, 0.45f * brain.circleDir);
            mob.m_21563_().m_24960_(t, 30f, 30f);
            mob.m_5618_(Mth.m_14094_(mob.f_20883_, mob.f_20885_, 18.0F));
            strafing = true;
            return;
        }
        // Ranged holds: stop and let the specialist handle firing.
        if (brain.style == CombatStyle.RANGED) {
            // Evoker too far away: close in
            if (mob instanceof Evoker && d2 > 95.0) {
                stopStrafe();
                mob.m_21563_().m_24960_(t, 30f, 30f);
                if (now >= nextPath || targetMoved(t, 1.5)) {
                    mob.m_21573_().m_5624_(t, 1.0);
                    nextPath = now + 10;
                    rememberTarget(t);
                }
                return;
            }
            mob.m_21573_().m_26573_();
            mob.m_21563_().m_24960_(t, 30f, 30f);
            mob.m_5618_(Mth.m_14094_(mob.f_20883_, mob.f_20885_, 18.0F));
            if (brain.profile.specialistKind == MobProfile.SPEC_SKELETON) {
                // Skeletal archers may strafe while firing
                strafing = SkeletonSpecialist.tickTacticalRanged(brain, t, Tactic.HOLD, now);
            } else if (brain.profile.specialistKind == MobProfile.SPEC_ILLAGER) {
                stopStrafe();
                IllagerSpecialist.tickTacticalRanged(brain, t, now);
            } else if (brain.profile.specialistKind == MobProfile.SPEC_ELITE) {
                stopStrafe();
                EliteSpecialist.tickTacticalRanged(brain, t, now);
            } else {
                stopStrafe();
            }
            return;
        }
        // Surround/hold: circle the target at a standoff ring.
        boolean jockeySkirmish = mob instanceof Spider sj && SpiderSpecialist.hasRangedJockeyPassenger(sj);
        boolean venomSkirmish = SpiderSpecialist.isVenomSkirmishing(mob, t);
        boolean pillarStandoff = now < brain.pillarStandoffUntil;
        // Standoff ring: jockeys skirmish widest; venom spiders and pillar
        // standoffs sit wider than the default ring.
        double baseRing = jockeySkirmish ? 6.2
                : venomSkirmish ? 5.4
                : pillarStandoff ? (mob instanceof EnderMan ? 5.8 : 4.6)
                : 3.8;
        double ringStep = venomSkirmish ? 0.5 : (pillarStandoff ? 0.6 : 0.75);
        // squadIndex % 3 spreads squadmates over three rings. With the default 3.8 and a step of
        // 0.75, indexes 0, 1 and 2 hold at 3.8, 4.55 and 5.3.
        double ring = baseRing + (brain.squadIndex % 3) * ringStep; // group fans out
        mob.m_21563_().m_24960_(t, 30f, 30f);
        // Spider against a wall (without a ranged rider): keep climbing.
        if (mob instanceof Spider sSpider && sSpider.f_19862_ && !jockeySkirmish
                && SpiderSpecialist.canSpiderClimbUp(sSpider)) {
            Vec3 vm = sSpider.m_20184_();
            // Upward velocity is raised to 0.20 only when it is below that, so a faster climb is
            // never slowed.
            if (vm.f_82480_ < 0.2) sSpider.m_20334_(vm.f_82479_, 0.20, vm.f_82481_);
        }
        // Melee: step back from a swing aimed at us.
        if (t.f_20911_ && d2 < 20.25 && mob.m_20096_() && brain.profile.agility > 0
                && now - brain.lastBackstepTick >= 35 && AIUtil.facing(t, mob) > 0.55) {
            double ax = mob.m_20185_() - t.m_20185_(), az = mob.m_20189_() - t.m_20189_();
            double am = Math.sqrt(ax * ax + az * az);
            if (am > 1e-3) {
                ax /= am;
                az /= am;
                if (Movement.safeStep(mob, ax, az)) {
                    // The impulse scales with agility capped at 1.2. Agility 1.0 gives 0.28
                    // horizontally, and agility 2.0 is capped to 0.336. Both add 0.12 upward.
                    double bv = 0.28 * Math.min(1.2f, brain.profile.agility);
                    Movement.impulse(mob, ax * bv, 0.12, az * bv);
                    brain.lastBackstepTick = now;
                }
            }
        }
        // Same hysteresis as the creeper. With ring 3.8, circling starts inside 5.0 and pathing
        // resumes only beyond 6.6.
        double outerRing = strafing ? ring + 2.8 : ring + 1.2;
        if (d2 > outerRing * outerRing) {
            // Outside the ring: close in
            stopStrafe();
            if (now >= nextPath || targetMoved(t, 1.5)) {
                mob.m_21573_().m_5624_(t, 1.05);
                nextPath = now + 10;
                rememberTarget(t);
            }
            return;
        }
        // Inside the ring: circle the target, now and then switching direction
        mob.m_21573_().m_26573_();
        // When the timer expires, there is a 35% chance of reversing brain.circleDir. The timer
        // then refills with 26 to 59 ticks. circleDir lives on the brain, so the creeper strafes
        // share it.
        if (--strafeTimer <= 0) {
            if (mob.m_217043_().m_188501_() < 0.35f) brain.circleDir = -brain.circleDir;
            strafeTimer = 26 + mob.m_217043_().m_188503_(34);
        }
        // The forward input keeps the mob on the ring. With ring 3.8 it backs off at -0.55 inside
        // 2.8, closes at 0.45 beyond 4.5, and otherwise drifts in at 0.08.
        float fwd = d2 < (ring - 1) * (ring - 1) ? -0.55f
                : d2 > (ring + 0.7) * (ring + 0.7) ? 0.45f : 0.08f;
        mob.m_21566_().m_24988_(fwd, 0.58f * brain.circleDir);
        mob.m_21563_().m_24960_(t, 30f, 30f);
        mob.m_5618_(Mth.m_14094_(mob.f_20883_, mob.f_20885_, 18.0F));
        strafing = true;
    }

    private void tickFlank(LivingEntity t, long now) {
        stopStrafe();
        mob.m_21563_().m_24960_(t, 30f, 30f);
        // Shield flankers re-plan their flank point often once close.
        if (brain.shieldFlank && mob.m_20280_(t) < 36.0 && (now & 3) == 0) {
            brain.flankPoint = TacticalPlanner.flankPoint(brain, t, true);
        }
        Vec3 p = brain.flankPoint;
        // Without a flank point nothing is planned, and the mob only keeps looking at the target.
        if (p == null) return;
        double moveThresh = brain.shieldFlank ? 1.2 : 2.25;
        // A new path is issued when the timer expires or the flank point has shifted from dest by
        // more than the threshold. Shield flankers use the tighter 1.2 threshold and a 4-tick
        // timer; others use 2.25 and 8 ticks.
        if (now >= nextPath || (dest != null && dest.m_82557_(p) > moveThresh)) {
            double flankSpeed = mob instanceof Creeper ? 1.05 : (brain.shieldFlank ? 1.25 : 1.2);
            boolean ok = mob.m_21573_().m_26519_(p.f_82479_, p.f_82480_, p.f_82481_, flankSpeed);
            // flankFailed is only ever set here, never cleared. Clearing it is left to the brain's
            // own code.
            if (!ok) brain.flankFailed = true; // no route
            dest = p;
            nextPath = now + (brain.shieldFlank ? 4 : 8);
        }
    }

    private void tickRetreat(LivingEntity t, long now) {
        stopStrafe();
        // The fallback point is re-planned when there is none, after 20 ticks, or once the
        // navigator reports m_26571_.
        if (dest == null || now >= nextPath || mob.m_21573_().m_26571_()) {
            Vec3 cand = null;
            // Fall back toward the squad leader when it stands well behind us.
            if (brain.squad != null && brain.squad.leaderAlive() && brain.squad.leader != brain) {
                LivingEntity leader = brain.squad.leader.mob;
                // The leader counts as well behind only if its distance value to the target
                // exceeds the mob's by more than 16. In that case the mob picks a land spot near
                // the leader.
                if (leader.m_20280_(t) > mob.m_20280_(t) + 16.0) {
                    cand = LandRandomPos.m_148492_(mob, 10, 7, leader.m_20182_());
                }
            }
            if (cand == null) {
                // Without a usable leader spot, DefaultRandomPos.m_148407_ is asked for a spot
                // relative to the target's position, with ranges 16 and 7.
                cand = DefaultRandomPos.m_148407_(mob, 16, 7, t.m_20182_());
            }
            if (cand != null) {
                mob.m_21573_().m_26519_(cand.f_82479_, cand.f_82480_, cand.f_82481_, 1.3);
                dest = cand;
            }
            // The timer advances even when no candidate was found, so a failed search is retried
            // 20 ticks later rather than on every tick.
            nextPath = now + 20;
        }
        // now / 20 & 1 alternates every 20 ticks. The mob faces the target during even windows
        // such as ticks 0-19 and 40-59, and looks where it runs otherwise.
        if ((now / 20 & 1) == 0) mob.m_21563_().m_24960_(t, 30f, 30f);
    }

    private void tickKite(LivingEntity t, long now) {
        // Ranged retreat: back away to a firing position farther from the target.
        // Re-plans only when the current goal is reached or stale.
        stopStrafe();
        switch (brain.profile.specialistKind) {
            case MobProfile.SPEC_SKELETON -> SkeletonSpecialist.tickTacticalRanged(brain, t, Tactic.KITE, now);
            case MobProfile.SPEC_ILLAGER -> IllagerSpecialist.tickTacticalRanged(brain, t, now);
            case MobProfile.SPEC_ELITE -> EliteSpecialist.tickTacticalRanged(brain, t, now);
            default -> {}
        }
        // The specialist may have changed the brain's tactic. Movement only continues while it is
        // still KITE.
        if (brain.tactic != Tactic.KITE) return;
        if ((now / 14 & 1) == 0) mob.m_21563_().m_24960_(t, 30f, 30f);
        if (dest == null || now >= nextPath || mob.m_21573_().m_26571_()) {
            Vec3 cand = selectBestFiringPosition(t, true);
            if (cand == null) {
                cand = DefaultRandomPos.m_148407_(mob, 10, 4, t.m_20182_());
            }
            // A candidate is accepted only if it lies farther from the target than the mob does
            // now. If none does, kiting is abandoned for ENGAGE, and kiteCooldownUntil is set 70
            // ticks ahead for witches and 55 ticks for others.
            if (cand == null || !(cand.m_82557_(t.m_20182_()) > mob.m_20280_(t))) {
                brain.kiteCooldownUntil = now + (mob instanceof Witch ? 70 : 55);
                brain.setTactic(Tactic.ENGAGE, now);
                return;
            }
            double sp = mob instanceof AbstractSkeleton ? 1.28 : 1.25;
            mob.m_21573_().m_26519_(cand.f_82479_, cand.f_82480_, cand.f_82481_, sp);
            dest = cand;
            nextPath = now + 14;
        }
    }

    private void tickReposition(LivingEntity t, long now) {
        // Let the specialist fire, then move to a better firing position.
        switch (brain.profile.specialistKind) {
            // When the skeleton specialist reports true, it is moving the mob itself. Marking
            // strafing ensures a later stopStrafe releases its input. The illager and elite
            // specialists only fire here, and movement continues below.
            case MobProfile.SPEC_SKELETON -> {
                if (SkeletonSpecialist.tickTacticalRanged(brain, t, Tactic.REPOSITION, now)) {
                    strafing = true;
                    return;
                }
            }
            case MobProfile.SPEC_ILLAGER -> IllagerSpecialist.tickTacticalRanged(brain, t, now);
            case MobProfile.SPEC_ELITE -> EliteSpecialist.tickTacticalRanged(brain, t, now);
            default -> {}
        }
        stopStrafe();
        mob.m_21563_().m_24960_(t, 30f, 30f);
        // A new firing spot is chosen only after the current path finishes and at least 7 ticks
        // have passed. A null result leaves dest unchanged until the next attempt.
        if (dest != null && !mob.m_21573_().m_26571_()) return;
        if (now < nextPath) return;
        nextPath = now + 7;
        Vec3 best = selectBestFiringPosition(t, false);
        if (best != null) {
            mob.m_21573_().m_26519_(best.f_82479_, best.f_82480_, best.f_82481_, 1.15);
            dest = best;
        }
    }

    // Scratch cursor reused for block lookups, avoiding a BlockPos allocation per call.
    private static final BlockPos.MutableBlockPos COVER_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Samples candidate positions around the optimal firing ring for a ranged unit
     * and scores each with {@link TacticalPlanner#scoreFiringPosition}.
     */
    private Vec3 selectBestFiringPosition(LivingEntity t, boolean kiting) {
        // Candidates are built on a ring around the target at the optimal firing distance, using
        // the azimuth from the target toward the mob as the starting direction.
        final double tx = t.m_20185_(), ty = t.m_20186_(), tz = t.m_20189_();

        double bdx = mob.m_20185_() - tx, bdz = mob.m_20189_() - tz;
        double baseAz = Math.atan2(bdz, bdx);

        // Archer count and rank among squadmates on this target decide the azimuth spacing
        int squadArchers = 1, rank = 0;
        if (brain.squad != null && brain.squad.size() > 1) {
            int n = 0;
            for (int i = 0, sc = brain.squad.members.size(); i < sc; i++) {
                MobBrain member = brain.squad.members.get(i);
                if (member.removed || member.style != CombatStyle.RANGED || member.mob.m_5448_() != t) continue;
                if (member == brain) rank = n;
                n++;
            }
            squadArchers = n < 1 ? 1 : n;
        }
        double desiredAz = TacticalPlanner.crossfireAzimuthRadians(baseAz, rank, squadArchers);
        if (Cfg.shieldAware && t.m_21254_()) {
            // Shift toward one side of a blocking target
            int sideSign = AIUtil.side(t, mob);
            // 0.72 rad is about 41 degrees toward the side given by AIUtil.side, moving the
            // shooter around a blocking target.
            desiredAz += sideSign * 0.72;
        }

        double d2 = mob.m_20280_(t);
        double d = Math.sqrt(d2);
        double optDist = SkeletonSpecialist.optimalFiringDistance(mob instanceof Stray,
                SkeletonSpecialist.isTargetSlowed(t), kiting, d);

        Vec3 targetEye = t.m_146892_();
        Vec3 best = null;
        // Starting at -100 means any candidate scoring at or below -100 is never picked. If every
        // candidate is rejected, the method returns null.
        double bestScore = -100.0;

        // Sun avoidance applies only to sun-sensitive undead, and only when the head slot passes
        // the m_41619_ check and the level passes m_46461_.
        boolean avoidSun = MobBrain.isSunSensitiveUndead(mob)
                && mob.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && mob.m_9236_().m_46461_();

        // Pillagers in a volley spread sideways so they don't clump together.
        Vec3 lineSpread = Vec3.f_82478_;
        // The spread needs the unit direction toward the target, so it is skipped when the mob
        // sits almost on the target.
        if (mob instanceof Pillager && squadArchers > 1 && d > 1.0e-3) {
            lineSpread = IllagerSpecialist.computePillagerLineSpread(
                    (tx - mob.m_20185_()) / d, (tz - mob.m_20189_()) / d, rank, squadArchers);
        }

        // Sample three candidates around the desired azimuth.
        int samples = 3;
        for (int i = 0; i < samples; i++) {
            // 0, +0.55, -0.55 rad around desiredAz
            double offset = (i == 0) ? 0.0 : (i == 1 ? 0.55 : -0.55);
            double ringFudge = i == 1 ? 1.5 : (i == 2 ? -1.0 : 0.0);
            double r = optDist + ringFudge;
            double az = desiredAz + offset + (mob.m_217043_().m_188500_() - 0.5) * 0.25;

            Vec3 around = new Vec3(tx + Math.cos(az) * r + lineSpread.f_82479_,
                    ty + 1.0,
                    tz + Math.sin(az) * r + lineSpread.f_82481_);
            // The ring point only seeds LandRandomPos.m_148492_ with ranges 10 and 5. The returned
            // spot may lie well away from the ring, so later tests use its real distance.
            Vec3 pos = LandRandomPos.m_148492_(mob, 10, 5, around);
            if (pos == null) continue;

            double nd2 = pos.m_82531_(tx, ty, tz);
            // Kiting: only accept candidates clearly farther from the target.
            if (kiting && nd2 <= d2 + 2.0) continue;
            double dx = tx - pos.f_82479_, dz = tz - pos.f_82481_;
            double nd = Math.sqrt(dx * dx + dz * dz); // horizontal distance only
            if (nd < 3.5) continue; // too close to the target

            boolean inSun = false;
            if (avoidSun) {
                COVER_CURSOR.m_122178_(Mth.m_14107_(pos.f_82479_),
                        Mth.m_14107_(pos.f_82480_ + mob.m_20192_()),
                        Mth.m_14107_(pos.f_82481_));
                inSun = mob.m_9236_().m_45527_(COVER_CURSOR);
                // Not in daylight now: don't step out into it
                if (inSun && !brain.inDaylightExposure) continue;
            }

            Vec3 eye = new Vec3(pos.f_82479_, pos.f_82480_ + mob.m_20192_(), pos.f_82481_);
            // The ray runs from the candidate's eye to the target's eye and ignores fluids. Any
            // block collider in between discards the candidate.
            HitResult look = mob.m_9236_().m_45547_(
                    new ClipContext(
                            eye, targetEye,
                            ClipContext.Block.COLLIDER,
                            ClipContext.Fluid.NONE,
                            mob));
            boolean losClean = look.m_6662_() == HitResult.Type.MISS;
            if (!losClean) continue;

            double inv = 1.0 / nd;
            // Low cover probe one block toward the target; eye line of sight is already checked.
            COVER_CURSOR.m_122178_(Mth.m_14107_(pos.f_82479_ + dx * inv * 1.1),
                    Mth.m_14107_(pos.f_82480_ + 0.5),
                    Mth.m_14107_(pos.f_82481_ + dz * inv * 1.1));
            BlockState blockAtPath = mob.m_9236_().m_8055_(COVER_CURSOR);
            // Cover means a block that fails the m_60795_ test and has a non-empty collision shape
            // at that spot.
            boolean hasCoverVal = !blockAtPath.m_60795_() && !blockAtPath.m_60812_(mob.m_9236_(), COVER_CURSOR).m_83281_();

            boolean inDanger = false;
            // Hazard lookups are skipped entirely when hazards are disabled or no danger is known.
            if (Cfg.hazards && !brain.ai.dangers.isEmpty()) {
                inDanger = brain.ai.dangers.find(pos, brain.id, false) != null;
            }

            // Worst angular overlap with any other ranged squadmate
            double nearestAlliedAngleCos = -1;
            if (brain.squad != null && brain.squad.size() > 1) {
                // Dividing by nd gives the unit horizontal direction from the target to the
                // candidate. The ally direction is normalised by am, so the dot product is the
                // cosine.
                double sdx = (pos.f_82479_ - tx) * inv, sdz = (pos.f_82481_ - tz) * inv;
                for (int j = 0, sc = brain.squad.members.size(); j < sc; j++) {
                    MobBrain ally = brain.squad.members.get(j);
                    if (ally == brain || ally.removed || ally.style != CombatStyle.RANGED) continue;
                    double axx = ally.mob.m_20185_() - tx, azz = ally.mob.m_20189_() - tz;
                    double am = Math.sqrt(axx * axx + azz * azz);
                    if (am > 1.0e-3) {
                        double dot = (sdx * axx + sdz * azz) / am;
                        if (dot > nearestAlliedAngleCos) nearestAlliedAngleCos = dot;
                    }
                }
            }

            double score = TacticalPlanner.scoreFiringPosition(
                    nd, optDist, pos.f_82480_ - ty, true, hasCoverVal, inDanger, nearestAlliedAngleCos)
                    - (inSun ? 6.0 : 0.0);
            if (score > bestScore) {
                bestScore = score;
                best = pos;
            }
        }
        return best;
    }

    private boolean targetMoved(LivingEntity t, double blocks) {
        // The comparison is squared, so a threshold of 1.5 triggers once the target has moved
        // horizontally more than 2.25 squared blocks from the last remembered point.
        return AIUtil.horizontalDistSqr(t.m_20185_(), t.m_20189_(), lastTx, lastTz) > blocks * blocks;
    }

    private void rememberTarget(LivingEntity t) {
        lastTx = t.m_20185_();
        lastTz = t.m_20189_();
    }

    /**
     * Game time of the next allowed drowned trident hit. It is only read and written in the
     * drowned branch of m_8037_.
     */
    private long nextDrownedMeleeTick;

    private void stopStrafe() {
        // The guard makes the reset happen once per strafe episode. Path-following branches call
        // this on every tick, and without the guard they would keep overwriting the move control
        // that the navigator drives.
        if (!strafing) return;
        strafing = false;
        // Release the move control and clear the strafe input.
        mob.m_21566_().m_6849_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 0.0);
        mob.m_21570_(0.0F);
        mob.m_21564_(0.0F);
    }
}
