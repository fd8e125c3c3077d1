package com.galnefen.goal;

import com.galnefen.config.Cfg;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.species.EquipmentScavenger;
import com.galnefen.species.SkeletonSpecialist;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/**
 * Sends a mob that needs shelter from the sun toward nearby shade, water or sun-protective
 * headwear, or keeps it in place when it is already covered.
 */
public final class SeekShelterGoal extends Goal implements GoalInjector.ApexGoal {
    private final MobBrain brain;
    private final PathfinderMob mob;
    /**
     * Null until a start check picks a spot, and the goal stops at once while it is null. In hold
     * mode this is the mob's own position, not a target.
     */
    private BlockPos shade;
    private boolean shadeIsWater;
    private boolean holdingShade;
    /**
     * NaN means no water path malus is saved. Any other value was taken from the mob and must be
     * put back when the goal stops.
     */
    private float savedWaterMalus = Float.NaN;
    private long nextSearch;

    public SeekShelterGoal(MobBrain brain) {
        this.brain = brain;
        this.mob = brain.pmob;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean m_8036_() {
        if (!Cfg.sunShelter || brain.removed) return false;
        Level lv = mob.m_9236_();
        long now = lv.m_46467_();
        // The shelter state is refreshed only while a flag or burning suggests it may be needed.
        // Otherwise the last needsShelter value is read as is.
        if (brain.needsShelter || brain.sunDanger || mob.m_6060_()) {
            brain.updateShelter(mob.m_5448_(), now);
        }
        if (!brain.needsShelter) return false;

        // The helmet scan is throttled to once per 10 ticks through a field on the brain, so the
        // tick method's scan shares the same budget.
        if (brain.sunDanger && now >= brain.nextScavengeScanTick) {
            brain.nextScavengeScanTick = now + 10L;
            ItemEntity sunHelm = EquipmentScavenger.findNearbySunHeadwear(brain);
            if (sunHelm != null) {
                brain.scavengeItemId = sunHelm.m_19879_();
                holdingShade = false;
                shadeIsWater = false;
                shade = sunHelm.m_20183_();
                return true;
            }
        }

        // A lurking mob that is out of the sun stays where it is.
        if (brain.sunLurk && !brain.inDaylightExposure) {
            holdingShade = true;
            shadeIsWater = false;
            shade = mob.m_20183_();
            return true;
        }
        // A calm mob that is already surrounded by shade (3+ shaded cardinal neighbors) and not on
        // fire holds its spot instead of searching for another one.
        if (!(mob instanceof AbstractSkeleton)
                && !brain.inDaylightExposure && !mob.m_6060_()
                && !brain.needsWaterExtinguish && mob.m_5448_() == null
                && countShadedNeighbors(lv, mob.m_20183_()) >= 3) {
            holdingShade = true;
            shadeIsWater = false;
            shade = mob.m_20183_();
            return true;
        }
        // The full ring search is costly, so it runs at most once per 15 ticks per goal. Calls in
        // between return false.
        if (now < nextSearch) return false;
        nextSearch = now + 15L;
        shade = findShelterSpot();
        return shade != null;
    }

    /** Mutable cursors reused on every candidate check. They are shared across all mobs; each
     *  value is read right after it is written and never stored. */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos HEAD_CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos BELOW_CURSOR = new BlockPos.MutableBlockPos();
    private static final BlockPos.MutableBlockPos CHECK_CURSOR = new BlockPos.MutableBlockPos();

    /** Ring offsets (X, Z): the first four are cardinal, the last four diagonal. */
    private static final int[] RING_DX = {1, 0, -1, 0, 1, 1, -1, -1};
    private static final int[] RING_DZ = {0, 1, 0, -1, 1, -1, 1, -1};

    /** Ring radii scanned around the mob, ordered inner to outer. */
    private static final int[] RADII = {1, 2, 4, 7, 10};

    /**
     * Pure scorer for a shelter candidate. Higher is better.
     *   {@code shadedCardinalNeighbors} is clamped to 0..4.
     *   {@code distToTarget} is ignored when {@code hasTarget} is false.
     */
    public static double scoreShelterCandidate(boolean isWater, boolean burning,
            int shadedCardinalNeighbors, double distToMob, double distToTarget, boolean hasTarget) {
        // Each block of distance costs 1.5. A dry spot 2 blocks off with 4 shaded sides scores -3
        // + 3 + 10 = 10. A water spot 4 blocks off for a burning mob scores -6 + 100 = 94, so
        // water wins.
        double score = -distToMob * 1.5;
        if (isWater) {
            // Water is worth far more to a burning mob.
            score += burning ? 100.0 : 6.0;
        } else {
            score += 3.0 + Math.max(0, Math.min(4, shadedCardinalNeighbors)) * 2.5;
        }
        if (hasTarget) score -= distToTarget * 0.9;
        return score;
    }

    /**
     * Whether a mob that reached dry shade, out of the sun and not burning, should hold its
     * position there: always when lurking, otherwise only without a target within 14 blocks.
     */
    public static boolean shouldTransitionToHoldShadeOnArrival(boolean arrivedAtShade, boolean shadeIsWater,
            boolean inDaylightExposure, boolean onFire, boolean sunLurk, boolean hasTarget, double distToTargetSqr) {
        // 196 is 14 squared, so a target 14 blocks away or closer keeps a non-lurking mob moving.
        return arrivedAtShade && !shadeIsWater && !inDaylightExposure && !onFire
            && (sunLurk || !hasTarget || distToTargetSqr > 196);
    }

    private BlockPos findShelterSpot() {
        Level lv = mob.m_9236_();
        BlockPos base = mob.m_20183_();
        LivingEntity target = mob.m_5448_();
        HEAD_CURSOR.m_122178_(Mth.m_14107_(mob.m_20185_()), Mth.m_14107_(mob.m_20188_()), Mth.m_14107_(mob.m_20189_()));
        // This is read at the mob's eyes before the column scans reuse HEAD_CURSOR.
        boolean mobInSun = lv.m_46461_() && lv.m_45527_(HEAD_CURSOR);
        boolean water = mob.m_6060_() || brain.needsWaterExtinguish;
        boolean daylightBurnable = MobBrain.isSunSensitiveUndead(mob)
            && mob.m_6844_(EquipmentSlot.HEAD).m_41619_()
            && lv.m_46461_();
        // When the mob needs water, dry spots are rejected unless it is also burnable and standing
        // in the sun.
        boolean waterOnly = water && !(daylightBurnable && mobInSun);
        double mobDistToTargetSq = target != null ? mob.m_20280_(target) : 0.0;
        BlockPos bestPos = null;
        double bestScore = Double.NEGATIVE_INFINITY;
        boolean bestWater = false;

        // Ring 1 checks only the four cardinal columns, wider rings all eight directions.
        for (int ri = 0; ri < RADII.length; ri++) {
            int r = RADII[ri];
            int sideCount = r == 1 ? 4 : RING_DX.length;
            for (int s = 0; s < sideCount; s++) {
                int offX = RING_DX[s]*r, offZ = RING_DZ[s]*r;
                double sc = evaluateColumn(lv, base, offX, offZ, target, mobDistToTargetSq, mobInSun, water, waterOnly, daylightBurnable);
                // A column that fails scores NEGATIVE_INFINITY, which never beats the initial
                // best, so bestPos stays null. CURSOR must be read here, before the next
                // evaluateColumn call moves it.
                if (sc > bestScore) {
                    bestScore = sc; bestPos = CURSOR.m_7949_();
                    bestWater = lv.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_);
                }
            }
        }

        // Also probe columns every 3 blocks in the direction of the target.
        if (target != null) {
            double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
            double d = Math.sqrt(dx*dx + dz*dz);
            // Within 1 block of the target, no direction is taken and the unit vector's division
            // is skipped.
            if (d > 1.0) {
                double ux = dx / d, uz = dz / d;
                // Probes lie at 3, 6, 9 and 12 blocks. For a target straight along +X they are the
                // offsets (3,0), (6,0), (9,0) and (12,0).
                for (int step = 3; step <= 12; step += 3) {
                    int offX = (int)Math.round(ux * step);
                    int offZ = (int)Math.round(uz * step);
                    double dd = evaluateColumn(lv, base, offX, offZ, target, mobDistToTargetSq, mobInSun,
                        water, waterOnly, daylightBurnable);
                    if (dd > bestScore) {
                        bestScore = dd; bestPos = CURSOR.m_7949_();
                        bestWater = lv.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_);
                    }
                }
            }
        }

        if (bestPos != null) {
            holdingShade = false;
            shadeIsWater = bestWater;
            return bestPos;
        }
        // Nothing qualified. A sun-sensitive mob that is out of the sun and not burning holds its
        // current spot, unless it is a skeleton without a target or its target is within 14 blocks.
        if (!mobInSun && !water && daylightBurnable) {
            if (target == null && mob instanceof AbstractSkeleton) {
                holdingShade = false;
                return null;
            }
            // 196 is 14 squared. A target within 14 blocks ends the search with null rather than a
            // hold.
            if (target == null || mobDistToTargetSq > 196.0) {
                holdingShade = true;
                shadeIsWater = false;
                return base;
            }
        }
        holdingShade = false;
        return null;
    }

    /**
     * Scores the first standable spot in a column, scanning from 2 blocks above the origin down to
     * 3 below. Leaves CURSOR on that spot; returns NEGATIVE_INFINITY if no spot qualifies.
     */
    private double evaluateColumn(Level lv, BlockPos base, int offX, int offZ,
            LivingEntity target, double mobDistToTargetSq, boolean mobInSun,
            boolean water, boolean waterOnly, boolean daylightBurnable) {
        int bx = base.m_123341_() + offX, bz = base.m_123343_() + offZ;
        // The first height that passes every check decides the whole column. Lower heights are
        // never tried after a return.
        for (int oy = 2; oy >= -3; oy--) {
            int baseY = base.m_123342_() + oy;
            CURSOR.m_122178_(bx, baseY, bz);
            HEAD_CURSOR.m_122178_(bx, baseY + 1, bz);
            BELOW_CURSOR.m_122178_(bx, baseY - 1, bz);
            BlockState bsHead = lv.m_8055_(HEAD_CURSOR);
            // Both the feet block and the head block must have an empty collision shape.
            if (!bsHead.m_60812_(lv, HEAD_CURSOR).m_83281_()) continue;
            if (lv.m_6425_(HEAD_CURSOR).m_205070_(FluidTags.f_13132_)) continue;
            BlockState bs = lv.m_8055_(CURSOR);
            if (!bs.m_60812_(lv, CURSOR).m_83281_() || Movement.isOpenTrapdoor(bs)) continue;
            BlockState bsBelow = lv.m_8055_(BELOW_CURSOR);
            // The feet block and the floor block are both checked against the hazard list.
            if (isHazardousBlock(bs)) continue;
            if (isHazardousBlock(bsBelow)) continue;
            if (Movement.isOpenTrapdoor(bsBelow)) continue;

            boolean isWater = lv.m_6425_(CURSOR).m_205070_(FluidTags.f_13131_);
            if (isWater) {
                // water-sensitive mobs skip water spots
                if (mob.m_6126_()) continue;
                // water spots need a sturdy or water floor below
                boolean hasFloor = bsBelow.m_60783_(lv, BELOW_CURSOR, Direction.UP)
                    || lv.m_6425_(BELOW_CURSOR).m_205070_(FluidTags.f_13131_);
                if (!hasFloor) continue;
            } else {
                // dry spots only help a sun-sensitive mob that does not need water: no fluid,
                // a sturdy floor and no sky above the head
                if (waterOnly || !daylightBurnable || !lv.m_6425_(CURSOR).m_76178_()
                        || !bsBelow.m_60783_(lv, BELOW_CURSOR, Direction.UP)
                        || lv.m_45527_(HEAD_CURSOR)) continue;
            }

            double d = 0;
            if (target != null) {
                double dd = target.m_20275_(bx + 0.5, baseY, bz + 0.5);
                if (!mobInSun && !water && dd + 9.0 >= mobDistToTargetSq) {
                    // a calm mob only takes spots that lead clearly away from its target
                    return Double.NEGATIVE_INFINITY;
                }
                d = Math.sqrt(dd);
            }

            // Water spots always count 0 shaded neighbors, because their score ignores the count.
            int shaded = isWater ? 0 : countShadedNeighbors(lv, CURSOR);
            // The vertical offset counts toward distance. offX = 4 with oy = -3 gives 5.
            double distFromMob = Math.sqrt(offX*offX + oy*oy + offZ*offZ);
            return scoreShelterCandidate(isWater, water, shaded, distFromMob, d, target != null);
        }
        return Double.NEGATIVE_INFINITY;
    }

    /** Counts the cardinal neighbors at head height that cannot see the sky. */
    private static int countShadedNeighbors(Level lv, BlockPos pos) {
        int shaded = 0;
        // The probe is one block above pos, at head height for a mob standing at pos.
        int y = pos.m_123342_() + 1;
        int x0 = pos.m_123341_(), z0 = pos.m_123343_();
        for (int s = 0; s < 4; s++) {
            CHECK_CURSOR.m_122178_(x0 + RING_DX[s], y, z0 + RING_DZ[s]);
            if (!lv.m_45527_(CHECK_CURSOR)) shaded++;
        }
        return shaded;
    }

    /** Blocks a mob should not stand in or on while sheltering. */
    private static boolean isHazardousBlock(BlockState bs) {
        return bs.m_60713_(Blocks.f_50450_)
            || bs.m_60713_(Blocks.f_50128_)
            || bs.m_60713_(Blocks.f_50685_)
            || bs.m_60713_(Blocks.f_50070_)
            || bs.m_60713_(Blocks.f_50083_)
            || bs.m_60713_(Blocks.f_50084_)
            || bs.m_60713_(Blocks.f_50683_)
            || bs.m_60713_(Blocks.f_50684_)
            || bs.m_60713_(Blocks.f_152499_)
            || bs.m_60713_(Blocks.f_49991_);
    }

    @Override
    public void m_8056_() {
        savedWaterMalus = Float.NaN;
        // Holding means standing still, so any current path is dropped and no new path is started.
        if (holdingShade) { mob.m_21573_().m_26573_(); return; }
        if (brain.sunDanger && brain.scavengeItemId != -1 && mob.m_21573_() instanceof GroundPathNavigation)
            ((GroundPathNavigation) mob.m_21573_()).m_26490_(false);
        if (shadeIsWater) {
            float w = mob.m_21439_(BlockPathTypes.WATER);
            // Only a positive malus is saved and zeroed. A zero or negative malus is left as it
            // is, so nothing is restored.
            if (w > 0.0F) { savedWaterMalus = w; mob.m_21441_(BlockPathTypes.WATER, 0.0F); }
        }
        // The path aims at the block center, with speed 1.25.
        mob.m_21573_().m_26519_(shade.m_123341_()+0.5, shade.m_123342_(), shade.m_123343_()+0.5, 1.25);
    }

    @Override
    public void m_8041_() {
        if (!Float.isNaN(savedWaterMalus)) {
            mob.m_21441_(BlockPathTypes.WATER, savedWaterMalus);
            savedWaterMalus = Float.NaN;
        }
        holdingShade = false;
    }

    @Override
    public void m_8037_() {
        long now = mob.m_9236_().m_46467_();
        if (brain.sunDanger) {
            ItemEntity sunHelm = null;
            if (brain.scavengeItemId != -1
                    && mob.m_9236_().m_6815_(brain.scavengeItemId) instanceof ItemEntity drop
                    && drop.m_6084_() && EquipmentScavenger.isSunProtectiveHeadwear(drop.m_32055_())) {
                sunHelm = drop;
            } else if (now >= brain.nextScavengeScanTick) {
                brain.nextScavengeScanTick = now + 10L;
                sunHelm = EquipmentScavenger.findNearbySunHeadwear(brain);
                brain.scavengeItemId = sunHelm != null ? sunHelm.m_19879_() : -1;
            }
            if (sunHelm != null) {
                // When the pickup succeeds this tick, the mob does not move further this tick.
                if (EquipmentScavenger.tryPickupIfInReach(brain, sunHelm, 1, now)) return;
                holdingShade = false;
                shade = sunHelm.m_20183_();
                if (mob.m_21573_() instanceof GroundPathNavigation)
                    ((GroundPathNavigation) mob.m_21573_()).m_26490_(false);
                mob.m_21573_().m_26519_(sunHelm.m_20185_(), sunHelm.m_20186_(), sunHelm.m_20189_(), 1.28);
                return;
            }
        }
        LivingEntity target = mob.m_5448_();
        if (holdingShade) {
            // A lurking skeleton with a target snipes from the shade.
            if (brain.sunLurk && target != null && mob instanceof AbstractSkeleton) {
                SkeletonSpecialist.tickShadeSniper(brain, target, now);
                // The mob only stands still once the sniper logic is not moving it.
                if (mob.m_21573_().m_26571_()) {
                    mob.m_21570_(0f); mob.m_21564_(0f);
                }
                return;
            }
            mob.m_21573_().m_26573_();
            mob.m_21570_(0f); mob.m_21564_(0f);
            if (target != null) mob.m_21563_().m_24960_(target, 28f, 28f);
        }
    }

    @Override
    public boolean m_8045_() {
        if (!Cfg.sunShelter || brain.removed || shade == null) return false;
        brain.updateShelter(mob.m_5448_(), mob.m_9236_().m_46467_());
        if (!brain.needsShelter) return false;
        if (mob.m_20071_() && !brain.inDaylightExposure && !mob.m_6060_()) return false;
        // Keep heading for the sun headwear drop while it is still there.
        if (brain.sunDanger && brain.scavengeItemId != -1
                && mob.m_9236_().m_6815_(brain.scavengeItemId) instanceof ItemEntity drop
                && drop.m_6084_() && EquipmentScavenger.isSunProtectiveHeadwear(drop.m_32055_())) {
            holdingShade = false;
            shade = drop.m_20183_();
            if (mob.m_21573_() instanceof GroundPathNavigation)
                ((GroundPathNavigation) mob.m_21573_()).m_26490_(false);
            return true;
        }
        LivingEntity target = mob.m_5448_();
        if (holdingShade) {
            if (brain.inDaylightExposure) {
                // Exposed while holding: move to a real shelter spot if one exists, otherwise stop.
                BlockPos alt = findShelterSpot();
                // findShelterSpot may return the current position with holdingShade set. That is
                // no real move, so it counts as no shelter found.
                if (alt != null && !holdingShade) {
                    shade = alt;
                    mob.m_21573_().m_26519_(alt.m_123341_() + 0.5, alt.m_123342_(), alt.m_123343_() + 0.5, 1.25);
                    return true;
                }
                return false;
            }
            if (brain.sunLurk) return true;
            // Without lurking, holding lasts while not burning and no target is within 14 blocks
            // (196 = 14 squared).
            return !mob.m_6060_() && (target == null || mob.m_20280_(target) > 196);
        }
        double dsq = mob.m_20275_(shade.m_123341_()+0.5, shade.m_123342_(), shade.m_123343_()+0.5);
        // 1.25 is squared distance, so arrival means within about 1.12 blocks, or the path is
        // done.
        boolean arrived = dsq <= 1.25 || mob.m_21573_().m_26571_();
        // Arrived at dry shade: switch to holding it.
        double tDistSq = target != null ? mob.m_20280_(target) : 0;
        if (shouldTransitionToHoldShadeOnArrival(arrived, shadeIsWater, brain.inDaylightExposure,
                mob.m_6060_(), brain.sunLurk, target != null, tDistSq)) {
            holdingShade = true; shade = mob.m_20183_();
            mob.m_21573_().m_26573_(); mob.m_21570_(0f); mob.m_21564_(0f);
            return true;
        }
        // Reaching water or a spot that fails the hold rule ends the goal.
        return !arrived;
    }
}
