/*
 * Sends a hostile mob to the clue position stored on the brain and searches around it. Work moves
 * through two phases, TRAVEL then SEARCH. Some kinds of clue first make the mob stand and look for
 * a short pause. Travel may end at an offset point that spreads squad members apart. The search
 * walks a few sector points chosen by clue kind and squad index, then clears investigatePos, which
 * ends the goal. canContinueToUse reapplies every canUse gate. A change of brain.investigateSerial
 * restarts travel toward the new clue.
 */
package com.galnefen.goal;

import com.galnefen.core.MobBrain;
import com.galnefen.species.ZombieSpecialist;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.LandRandomPos;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.phys.Vec3;

/** Travels to a remembered clue position and searches around it. */
public final class InvestigateGoal extends Goal implements GoalInjector.ApexGoal {
    private enum Phase { TRAVEL, SEARCH }
    /**
     * Scratch position shared by every instance; each use sets it immediately before reading it.
     */
    private static final BlockPos.MutableBlockPos WEDGE_CURSOR = new BlockPos.MutableBlockPos();

    private final MobBrain brain;
    private final PathfinderMob mob;
    private Phase phase;
    /**
     * phaseStart marks when the current phase's timing began; nextAction is the game time of the
     * next repath or search step.
     */
    private long phaseStart, nextAction;
    /**
     * serial is the brain's investigateSerial seen at travel start; searchSteps counts sector
     * points left to visit, counting down.
     */
    private int serial, searchSteps;
    /**
     * End of the initial look-around pause, or 0 when there is none.
     */
    private long pauseUntil;
    private boolean travelStarted;
    /**
     * Heading in radians of the current search sector, also the centre of the random gaze.
     */
    private double currentSearchYaw;

    public InvestigateGoal(MobBrain brain) {
        this.brain = brain;
        mob = brain.pmob;
        m_7021_(java.util.EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // The goal refuses while the mob has a target, is riding, needs shelter, or the clue has
        // expired.
        if (brain.removed || !brain.isActivelyHostile() || brain.needsShelter
                || brain.investigatePos == null || mob.m_5448_() != null || mob.m_20159_()
                || mob.m_9236_().m_46467_() >= brain.investigateUntil) return false;

        // Raiders in an active raid ignore clues while celebrating, and outside
        // villages only follow clues of kinds 2 and 3.
        if (mob instanceof Raider raider && raider.m_37886_()) {
            if (raider.m_37888_()) return false;
            if (brain.investigateKind != MobBrain.INV_ALERT && brain.investigateKind != MobBrain.INV_SEARCH
                    && !brain.ai.level.m_8802_(raider.m_20183_())) return false;
        }

        // Sun-sensitive undead skip clues under open sky during the day.
        if (!brain.inDaylightExposure && mob.m_9236_().m_46461_() && !mob.m_20071_()
                && mob.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && MobBrain.isSunSensitiveUndead(mob)) {
            // Checks the block one above the clue position, not the mob's own position.
            WEDGE_CURSOR.m_122178_(Mth.m_14107_(brain.investigatePos.f_82479_),
                    Mth.m_14107_(brain.investigatePos.f_82480_ + 1), Mth.m_14107_(brain.investigatePos.f_82481_));
            if (mob.m_9236_().m_45527_(WEDGE_CURSOR)) return false;
        }
        return true;
    }

    /**
     * Reusing the start checks stops the goal mid-way when, for example, a target is acquired or
     * investigateUntil passes.
     */
    @Override
    public boolean m_8045_() { return m_8036_(); }

    @Override
    public void m_8056_() {
        beginTravel(mob.m_9236_().m_46467_());
    }

    private void beginTravel(long now) {
        serial = brain.investigateSerial;
        phase = Phase.TRAVEL;
        Vec3 pos = brain.investigatePos;
        if (pos != null) {
            // Example: dx 3 and dz 4 give length 5 and direction (0.6, 0.8). Below 0.001 the
            // previous direction is kept, so the mob never divides by a near-zero length.
            double dx = pos.f_82479_ - mob.m_20185_(), dz = pos.f_82481_ - mob.m_20189_();
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 1.0e-3) {
                approachDirX = dx / len;
                approachDirZ = dz / len;
            }
            currentSearchYaw = Math.atan2(approachDirZ, approachDirX);
        }
        // Passive or muffled clues make the mob pause and look before moving.
        boolean passiveObserver = brain.investigateKind == MobBrain.INV_SUSPECT
                || (brain.investigateKind == MobBrain.INV_SOUND && brain.investigateMuffled);
        if (passiveObserver) {
            // The pause lasts 12 to 20 ticks. phaseStart and nextAction both start at its end, and
            // tick starts the path once it is over.
            pauseUntil = now + 12 + mob.m_217043_().m_188503_(9);
            travelStarted = false;
            phaseStart = pauseUntil;
            nextAction = pauseUntil;
            mob.m_21573_().m_26573_();
            orientHead(pos, now);
        } else {
            pauseUntil = 0;
            travelStarted = true;
            phaseStart = now;
            if (pos != null) {
                Vec3 dest = travelTarget(pos);
                mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, speed());
            }
            // If the mob has not arrived, tick repaths after 40 ticks.
            nextAction = now + 40;
        }
    }

    private Vec3 travelTarget(Vec3 exact) {
        // Solo mobs, one-member squads and index 0 or lower go straight to the clue.
        if (exact == null || brain.squad == null || brain.squad.size() <= 1 || brain.squadIndex <= 0)
            return exact;
        Vec3 offset = ZombieSpecialist.computeInvestigationSpreadOffset(approachDirX, approachDirZ,
                brain.squadIndex, brain.squad.size());
        double x = exact.f_82479_ + offset.f_82479_, z = exact.f_82481_ + offset.f_82481_;
        // The offset point keeps the clue's height. It is used only if its block and the one above
        // have empty collision shapes and the block below has a sturdy top face.
        int bx = Mth.m_14107_(x), by = Mth.m_14107_(exact.f_82480_), bz = Mth.m_14107_(z);
        WEDGE_CURSOR.m_122178_(bx, by, bz);
        if (mob.m_9236_().m_8055_(WEDGE_CURSOR).m_60812_(mob.m_9236_(), WEDGE_CURSOR).m_83281_()) {
            WEDGE_CURSOR.m_122178_(bx, by + 1, bz);
            if (mob.m_9236_().m_8055_(WEDGE_CURSOR).m_60812_(mob.m_9236_(), WEDGE_CURSOR).m_83281_()) {
                WEDGE_CURSOR.m_122178_(bx, by - 1, bz);
                if (mob.m_9236_().m_8055_(WEDGE_CURSOR).m_60783_(mob.m_9236_(), WEDGE_CURSOR, Direction.UP))
                    return new Vec3(x, exact.f_82480_, z);
            }
        }
        return exact; // Offset spot is not free with solid ground below.
    }

    private double speed() {
        double base = switch (brain.investigateKind) {
            case MobBrain.INV_SOUND -> brain.investigateMuffled ? 0.68 : 0.92; case MobBrain.INV_ALERT -> 1.2;
            case MobBrain.INV_SEARCH -> 1.05;  case MobBrain.INV_SUSPECT -> 0.68; default -> 0.95;
        };
        // Zombie-family mobs that qualify for a sprint move at 1.14 at least, while faster kinds
        // keep their own speed.
        if (brain.investigatePos != null && ZombieSpecialist.isZombieFamily(mob)
                && ZombieSpecialist.shouldZombieSprintInvestigate(brain.investigateKind,
                        brain.investigateSalience, brain.investigateMuffled,
                        mob.m_20238_(brain.investigatePos)))
            base = Math.max(base, 1.14);
        return base;
    }

    private void orientHead(Vec3 pos, long now) {
        // A resolvable watched entity takes priority over looking at the clue.
        if (brain.investigateLookId != -1) {
            Entity watched = mob.m_9236_().m_6815_(brain.investigateLookId);
            if (watched != null) {
                mob.m_21563_().m_24960_(watched, 24F, 24F);
                return;
            }
        }
        if (pos == null) return;
        if (now < pauseUntil && brain.investigateMuffled) {
            double dx = pos.f_82479_ - mob.m_20185_(), dz = pos.f_82481_ - mob.m_20189_();
            double yaw = Math.atan2(dz, dx);
            // During a muffled pause the gaze swings up to 0.48 radians each side of the clue's
            // bearing. With 10 ticks left, sin(4.5) is about -0.98, giving a swing of about -0.47.
            double swing = Math.sin((pauseUntil - now) * 0.45) * 0.48;
            // The look point stays at least 4 blocks out, so a clue underfoot still gives a stable
            // direction.
            double distance = Math.max(4.0, Math.sqrt(dx * dx + dz * dz));
            mob.m_21563_().m_24950_(mob.m_20185_() + Math.cos(yaw + swing) * distance,
                    pos.f_82480_ + 1, mob.m_20189_() + Math.sin(yaw + swing) * distance, 26F, 24F);
        } else {
            mob.m_21563_().m_24950_(pos.f_82479_, pos.f_82480_ + 1, pos.f_82481_, 24F, 24F);
        }
    }

    @Override
    public void m_8041_() { mob.m_21573_().m_26573_(); }

    @Override
    public void m_8037_() {
        long now = mob.m_9236_().m_46467_();
        Vec3 pos = brain.investigatePos;
        if (pos == null) return;
        // A new clue while the goal is active restarts travel.
        if (serial != brain.investigateSerial) {
            beginTravel(now);
            return;
        }
        if (now < pauseUntil) {
            // Navigation is stopped every tick of the pause, so nothing else moves the mob
            // meanwhile.
            mob.m_21573_().m_26573_();
            orientHead(pos, now);
            return;
        }
        if (phase == Phase.TRAVEL) {
            // Recomputed each tick, so a change in squad size or index moves the offset target.
            Vec3 dest = travelTarget(pos);
            if (!travelStarted) {
                travelStarted = true;
                phaseStart = now;
                mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, speed());
                nextAction = now + 35;
            }
            orientHead(pos, now);
            // 2.25 is 1.5 squared. Reaching either the exact clue or the offset point counts as
            // arrival.
            double arrivalDistance = Math.min(mob.m_20238_(pos), mob.m_20238_(dest));
            // A finished path more than 10 ticks after travel began also counts as arrival, so
            // unreachable clues still lead into the search.
            if (arrivalDistance < 2.25D
                    || (mob.m_21573_().m_26571_() && now - phaseStart > 10)) {
                phase = Phase.SEARCH;
                phaseStart = now;
                // Search clues get three sector points, alert and sound clues two, and every other
                // kind none.
                searchSteps = brain.investigateKind == MobBrain.INV_SEARCH ? 3 : brain.investigateKind == MobBrain.INV_ALERT
                        || brain.investigateKind == MobBrain.INV_SOUND ? 2 : 0;
                nextAction = now + 15;
            } else if (now >= nextAction) {
                mob.m_21573_().m_26519_(dest.f_82479_, dest.f_82480_, dest.f_82481_, speed());
                nextAction = now + 35;
            }
            return;
        }
        if (now >= nextAction) {
            // Kind 3 clues search along the last remembered heading; others use
            // the approach direction.
            double sx = approachDirX, sz = approachDirZ;
            if (brain.investigateKind == MobBrain.INV_SEARCH && (brain.memory.lastHeadingX != 0.0
                    || brain.memory.lastHeadingZ != 0.0)) {
                sx = brain.memory.lastHeadingX; sz = brain.memory.lastHeadingZ;
            }
            double yaw = Math.atan2(sz, sx);
            // A new sector point is chosen only once the previous path has finished; otherwise the
            // check repeats in 10 ticks.
            if (mob.m_21573_().m_26571_()) {
                if (searchSteps > 0) {
                    currentSearchYaw = yaw + computeSearchSectorOffset(searchSteps,
                            brain.squadIndex);
                    // Odd steps search at 7.5 blocks and even steps at 6. With 3 steps the order
                    // is 7.5, 6, 7.5.
                    double searchRadius = 6.0 + (searchSteps & 1) * 1.5;
                    Vec3 dest = new Vec3(pos.f_82479_ + Math.cos(currentSearchYaw) * searchRadius,
                            pos.f_82480_,
                            pos.f_82481_ + Math.sin(currentSearchYaw) * searchRadius);
                    // Asks for a random land point near the sector point, within 7 blocks
                    // horizontally and 3 vertically.
                    Vec3 next = LandRandomPos.m_148492_(mob, 7, 3, dest);
                    // If nothing is found and the offset is not near zero, the mirrored sector on
                    // the other side of the heading is tried once.
                    if (next == null && Math.abs(computeSearchSectorOffset(searchSteps,
                            brain.squadIndex)) > 0.1) {
                        currentSearchYaw = yaw - computeSearchSectorOffset(searchSteps,
                                brain.squadIndex);
                        dest = new Vec3(pos.f_82479_ + Math.cos(currentSearchYaw) * searchRadius,
                                pos.f_82480_, pos.f_82481_ + Math.sin(currentSearchYaw) * searchRadius);
                        next = LandRandomPos.m_148492_(mob, 7, 3, dest);
                    }
                    if (next != null) mob.m_21573_().m_26519_(next.f_82479_, next.f_82480_, next.f_82481_, 0.92);
                    // A step is used up even when no point was found, so the search always ends.
                    --searchSteps;
                    // The next step comes 28 to 45 ticks later.
                    nextAction = now + 28 + mob.m_217043_().m_188503_(18);
                } else if (now - phaseStart > 40) {
                    // With no steps left, the mob waits more than 40 ticks after the search began.
                    // Clearing the clue then makes the continue check fail, which ends the goal.
                    brain.investigatePos = null;
                    return;
                } else nextAction = now + 10; // Linger briefly before giving up.
            } else {
                nextAction = now + 10;
            }
            // Jitter of up to 0.375 radians each side of the sector heading, with a target 6
            // blocks out and up to 0.7 blocks above or below eye height.
            double lookYaw = currentSearchYaw + (mob.m_217043_().m_188500_() - 0.5) * 0.75;
            mob.m_21563_().m_24950_(mob.m_20185_() + Math.cos(lookYaw) * 6.0,
                    mob.m_20188_() + (mob.m_217043_().m_188500_() - 0.5) * 1.4,
                    mob.m_20189_() + Math.sin(lookYaw) * 6.0, 26F, 22F);
        }
    }

    /**
     * Defaults to (0, 1) until a first approach direction is computed. It keeps its value across
     * activations.
     */
    private double approachDirX, approachDirZ = 1;

    /**
     * Yaw offset for a search step; even and odd squad members mirror steps 1 and 2,
     * and step 3 depends on the squad index modulo 3.
     */
    public static double computeSearchSectorOffset(int searchStep, int squadIndex) {
        // Example for index 0 (side 1): step 1 gives -1.05 and step 2 gives 1.05; index 1 flips
        // both. Step 3 gives -0.42, 0 or 0.42 for index mod 3 of 0, 1 or 2. An offset of 0 skips
        // the mirrored retry.
        int side = (squadIndex & 1) == 0 ? 1 : -1;
        return switch (searchStep) {
            case 1 -> -side * 1.05;
            case 2 -> side * 1.05;
            case 3 -> ((squadIndex % 3) - 1) * 0.42;
            default -> 0.0;
        };
    }
}
