package com.galnefen.core;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Tactical movement primitives. Destinations are validated before any velocity impulse is applied so
 * a mob does not step into lava or walk off a cliff.
 */
public final class Movement {
    private Movement() {}

    /**
     * Whether this block state is an open trapdoor: a {@link TrapDoorBlock} whose OPEN property is set.
     * State-only (no world access); used by both the footing and the jump-airspace checks.
     */
    public static boolean isOpenTrapdoor(BlockState state) {
        // A null state returns false instead of throwing.
        return state != null && state.m_60734_() instanceof TrapDoorBlock && state.m_61143_(TrapDoorBlock.f_57514_);
    }

    /**
     * Whether a state provides a usable walking surface: it has a non-empty collision shape and is not
     * an open trapdoor.
     */
    private static boolean hasSolidWalkableFooting(Level level, BlockPos pos,
                                                   BlockState state) {
        // Both conditions must hold, so an open trapdoor never counts as footing even when it has
        // a collision shape.
        return !state.m_60812_(level, pos).m_83281_() && !isOpenTrapdoor(state);
    }

    /**
     * Pure escape-vector builder for shallow water streams: steers sideways with the flow when the
     * current pushes against the direction to a target that is out of the water.
     */
    public static Vec3 computeWaterStreamEscapeStep(double toTargetUx, double toTargetUz,
                                                    double flowX, double flowZ,
                                                    boolean inShallowWater, boolean targetInWater, int sideDir) {
        // The zero vector means no escape step is needed. Steering applies only in shallow water
        // with the target out of the water.
        if (!inShallowWater || targetInWater) return Vec3.f_82478_;

        // This is the flow component toward the target, assuming the toTarget values form a unit
        // vector. A flow that already helps by more than 0.05, or a near-still flow (squared speed
        // at most 0.001, about 0.03 per tick), gets no step.
        double flowForward = flowX * toTargetUx + flowZ * toTargetUz;
        double flowSpeedSqr = flowX * flowX + flowZ * flowZ;
        if (flowSpeedSqr <= 0.001 || flowForward > 0.05) return Vec3.f_82478_;

        // Any non-negative sideDir picks +1.
        int side = sideDir >= 0 ? 1 : -1;
        // Rotates the target direction 90 degrees. For a target direction of (1, 0) and side +1,
        // the lateral vector is (0, 1).
        double latX = -toTargetUz * side;
        double latZ = toTargetUx * side;
        double latFlow = latX * flowX + latZ * flowZ;
        // Flips the lateral vector to go with the flow. sideDir decides only when the flow has no
        // lateral component.
        if (latFlow < 0.0) {
            latX = -latX;
            latZ = -latZ;
        }

        // Mostly sideways with a little forward. For u = (1, 0) and lat = (0, 1) the result is
        // (0.084, 0.1, 0.216).
        double stepX = toTargetUx * 0.35 + latX * 0.9;
        double stepZ = toTargetUz * 0.35 + latZ * 0.9;
        return new Vec3(stepX * 0.24, 0.1, stepZ * 0.24);
    }

    /**
     * Returns true if stepping by {@code (dx, dz)} is safe: the swept box must be free (or clear for a
     * half-block step-up), there must be solid footing within reach, and neither the footing nor the
     * body space may be lava, fire, magma, cactus or (for water-sensitive mobs) water.
     */
    public static boolean safeStep(Mob mob, double dx, double dz) {
        // Probes 1.3 times the requested step. The box is tested at half and full probe distance,
        // raised 0.25.
        double sx = dx * 1.3, sz = dz * 1.3;
        Level level = mob.m_9236_();
        AABB cur = mob.m_20191_();
        boolean clearLow = level.m_45756_(mob, cur.m_82386_(sx * 0.5, 0.25, sz * 0.5))
                && level.m_45756_(mob, cur.m_82386_(sx, 0.25, sz));
        boolean stepUp = false;
        if (!clearLow) {
            // Allow a step-up when the mob can step at least half a block and the raised boxes are clear.
            if (mob.m_274421_() >= 0.5f
                    && level.m_45756_(mob, cur.m_82386_(sx * 0.5, 0.55, sz * 0.5))
                    && level.m_45756_(mob, cur.m_82386_(sx, 0.55, sz))) {
                stepUp = true;
            } else {
                return false;
            }
        }

        boolean waterSensitive = mob.m_6126_();
        boolean fireImmune = mob.m_5825_();

        // Look for footing under the destination column: the cell below the feet (or at the feet for a
        // step-up), then a low block at foot level, then at most one cell further down.
        int fx = Mth.m_14107_(mob.m_20185_() + sx);
        // Adds 0.1 before flooring so a mob standing at y = 64.0 gives fy = 64 and ground cell 63.
        int fy = Mth.m_14107_(mob.m_20186_() + 0.1);
        int fz = Mth.m_14107_(mob.m_20189_() + sz);
        int groundY = stepUp ? fy : fy - 1;
        // The shared cursor is overwritten by every check below. Each fluid read must happen while
        // it still points at the intended cell.
        STEP_CURSOR.m_122178_(fx, groundY, fz);
        BlockState ground = level.m_8055_(STEP_CURSOR);
        if (!hasSolidWalkableFooting(level, STEP_CURSOR, ground)) {
            if (stepUp) return false;
            // A low block (top at most 0.6) at foot level can serve as the footing itself.
            STEP_CURSOR.m_122178_(fx, fy, fz);
            BlockState atFeet = level.m_8055_(STEP_CURSOR);
            if (hasSolidWalkableFooting(level, STEP_CURSOR, atFeet)
                    && atFeet.m_60812_(level, STEP_CURSOR).m_83297_(Direction.Axis.Y) <= 0.6) {
                ground = atFeet;
            } else {
                // One-block drop: the cell below the feet must not be lava, nor water for
                // water-sensitive mobs.
                STEP_CURSOR.m_122178_(fx, fy - 1, fz);
                if (level.m_6425_(STEP_CURSOR).m_205070_(FluidTags.f_13132_)) return false;
                if (waterSensitive) {
                    FluidState midFluid = level.m_6425_(STEP_CURSOR);
                    if (midFluid.m_205070_(FluidTags.f_13131_)) return false;
                }
                STEP_CURSOR.m_122178_(fx, fy - 2, fz);
                ground = level.m_8055_(STEP_CURSOR);
                if (!hasSolidWalkableFooting(level, STEP_CURSOR, ground)) {
                    return false; // no footing within two cells — refuse rather than fall off a cliff
                }
            }
        }
        if (!fireImmune && ground.m_60713_(Blocks.f_50450_)) return false;
        if (ground.m_60713_(Blocks.f_50128_)) return false;
        // The cursor still points at whichever footing cell was chosen above.
        FluidState gndFluid = level.m_6425_(STEP_CURSOR);
        if (gndFluid.m_205070_(FluidTags.f_13132_)) return false;
        if (waterSensitive && gndFluid.m_205070_(FluidTags.f_13131_)) return false;

        // Body space must be free of hazards.
        int bodyY = stepUp ? fy + 1 : fy;
        STEP_CURSOR.m_122178_(fx, bodyY, fz);
        BlockState at = level.m_8055_(STEP_CURSOR);
        if ((!fireImmune && at.m_204336_(BlockTags.f_13076_))
                || at.m_60713_(Blocks.f_50685_)
                || at.m_60713_(Blocks.f_152499_)
                || at.m_60713_(Blocks.f_50128_)
                || at.m_60713_(Blocks.f_50033_)) return false;
        FluidState bodyFluid = level.m_6425_(STEP_CURSOR);
        if (waterSensitive && bodyFluid.m_205070_(FluidTags.f_13131_)) return false;
        return !bodyFluid.m_205070_(FluidTags.f_13132_);
    }

    /** Shared mutable cursor for block lookups. */
    private static final BlockPos.MutableBlockPos STEP_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Pure scalar — builds a forward leap impulse for a trench jump of 1 or 2 blocks.
     */
    public static Vec3 computeTrenchLeapImpulse(double ux, double uz, int gapWidthBlocks,
                                                double landingHeightDiff) {
        // Only gaps of 1 or 2 blocks, with a landing height difference within [-1.5, 1.2], get an
        // impulse. Anything else returns the zero vector.
        if (gapWidthBlocks < 1 || gapWidthBlocks > 2) return Vec3.f_82478_;
        if (landingHeightDiff < -1.5 || landingHeightDiff > 1.2) return Vec3.f_82478_;
        // For a 2-block gap landing 0.5 higher, the impulse is (0.46 * ux, 0.40, 0.46 * uz).
        double hSpeed = gapWidthBlocks == 1 ? 0.38 : 0.46;
        double vy = landingHeightDiff > 0.2 ? 0.40 : 0.35;
        return new Vec3(ux * hSpeed, vy, uz * hSpeed);
    }

    /**
     * Scans ahead along the unit direction {@code (ux, uz)} for a gap of 1 or 2 blocks with clear
     * airspace and a safe landing beyond it. Returns the gap width, or 0 if there is no leapable trench.
     */
    public static int detectLeapableTrench(Mob mob, double ux, double uz) {
        Level level = mob.m_9236_();
        boolean waterSensitive = mob.m_6126_();
        boolean fireImmune = mob.m_5825_();

        int fy = Mth.m_14107_(mob.m_20186_() + 0.1);

        // The cell ahead must have no footing within two blocks below.
        int gx = Mth.m_14107_(mob.m_20185_() + ux * 1.1);
        int gz = Mth.m_14107_(mob.m_20189_() + uz * 1.1);

        // Water in the gap is not a trench for water-sensitive mobs.
        BlockState gapFloor = level.m_8055_(new BlockPos(gx, fy - 1, gz));
        // These lookups use fresh positions rather than the shared cursor. Any footing one or two
        // cells down means the gap is not a trench.
        if (hasSolidWalkableFooting(level, new BlockPos(gx, fy - 1, gz), gapFloor)) return 0;
        if (waterSensitive) {
            FluidState gapShallow = level.m_6425_(new BlockPos(gx, fy - 1, gz));
            if (gapShallow.m_205070_(FluidTags.f_13131_)) return 0;
        }
        BlockState gapFloor2 = level.m_8055_(new BlockPos(gx, fy - 2, gz));
        if (hasSolidWalkableFooting(level, new BlockPos(gx, fy - 2, gz), gapFloor2)) return 0;
        if (waterSensitive) {
            FluidState gapDeep = level.m_6425_(new BlockPos(gx, fy - 2, gz));
            if (gapDeep.m_205070_(FluidTags.f_13131_)) return 0;
        }

        // The airspace over the gap, from foot level up two cells, must be clear.
        if (!isClearJumpAirspace(level, gx, fy, gz, waterSensitive, fireImmune)) return 0;

        // 1-block candidate.
        int l1x = Mth.m_14107_(mob.m_20185_() + ux * 2.2);
        int l1z = Mth.m_14107_(mob.m_20189_() + uz * 2.2);
        // The landing is probed at 2.2 for a 1-block gap and at 3.1 for a 2-block gap. The mob's
        // box must also be clear, raised 0.25, at that offset.
        if (isSafeLandingColumn(level, l1x, fy, l1z, waterSensitive, fireImmune)
                && level.m_45756_(mob, mob.m_20191_().m_82386_(ux * 2.2, 0.25, uz * 2.2))) return 1;

        // 2-block candidate.
        int g2x = Mth.m_14107_(mob.m_20185_() + ux * 1.9);
        int g2z = Mth.m_14107_(mob.m_20189_() + uz * 1.9);
        if (!isClearJumpAirspace(level, g2x, fy, g2z, waterSensitive, fireImmune)) return 0;
        int l2x = Mth.m_14107_(mob.m_20185_() + ux * 3.1);
        int l2z = Mth.m_14107_(mob.m_20189_() + uz * 3.1);
        if (isSafeLandingColumn(level, l2x, fy, l2z, waterSensitive, fireImmune)
                && level.m_45756_(mob, mob.m_20191_().m_82386_(ux * 3.1, 0.25, uz * 3.1))) return 2;
        return 0;
    }

    /**
     * Returns true if the three cells from foot level (Y) to Y+2 are free of collision and hazards.
     * Lava always blocks; fire only blocks mobs that are not fire-immune; water only blocks
     * water-sensitive mobs.
     */
    private static boolean isClearJumpAirspace(Level level, int gx, int fy, int gz,
                                               boolean waterSensitive, boolean fireImmune) {
        for (int dy = 0; dy <= 2; dy++) {
            STEP_CURSOR.m_122178_(gx, fy + dy, gz);
            BlockState s = level.m_8055_(STEP_CURSOR);
            // An open trapdoor is passable at foot level (dy==0); higher up it blocks like any solid block.
            boolean solid = !s.m_60812_(level, STEP_CURSOR).m_83281_() && !(dy == 0 && isOpenTrapdoor(s));
            if (solid) return false;
            if (s.m_60713_(Blocks.f_50033_)
                    || s.m_60713_(Blocks.f_50685_)
                    || s.m_60713_(Blocks.f_152499_)
                    || s.m_60713_(Blocks.f_50128_)) return false;
            if (!fireImmune && s.m_204336_(BlockTags.f_13076_)) return false;
            FluidState bodyFluid = level.m_6425_(STEP_CURSOR);
            if (bodyFluid.m_205070_(FluidTags.f_13132_)) return false;
            if (waterSensitive && bodyFluid.m_205070_(FluidTags.f_13131_)) return false;
        }
        return true;
    }

    /**
     * A landing column is safe if there is solid footing within two cells below foot level, the footing
     * is not magma (unless fire-immune), cactus or lava, and the body cell is free of the same hazards
     * as in {@link #safeStep}. Water blocks only water-sensitive mobs.
     */
    private static boolean isSafeLandingColumn(Level level, int lx, int fy, int lz,
                                               boolean waterSensitive, boolean fireImmune) {
        // The shared cursor is reused here; its value from isClearJumpAirspace is overwritten.
        STEP_CURSOR.m_122178_(lx, fy - 1, lz);
        BlockState ground = level.m_8055_(STEP_CURSOR);
        if (!hasSolidWalkableFooting(level, STEP_CURSOR, ground)) {
            if (level.m_6425_(STEP_CURSOR).m_205070_(FluidTags.f_13132_)) return false; // lava
            if (waterSensitive) {
                FluidState upperShallow = level.m_6425_(STEP_CURSOR);
                if (upperShallow.m_205070_(FluidTags.f_13131_)) return false;
            }
            STEP_CURSOR.m_122178_(lx, fy - 2, lz);
            ground = level.m_8055_(STEP_CURSOR);
            if (!hasSolidWalkableFooting(level, STEP_CURSOR, ground)) return false;
        }
        // Hazards on the landing footing.
        if (!fireImmune && ground.m_60713_(Blocks.f_50450_)) return false;
        if (ground.m_60713_(Blocks.f_50128_)) return false;
        // The cursor still points at the chosen footing cell, one or two below foot level.
        FluidState gfluid = level.m_6425_(STEP_CURSOR);
        if (gfluid.m_205070_(FluidTags.f_13132_)) return false; // lava
        if (waterSensitive && gfluid.m_205070_(FluidTags.f_13131_)) return false; // water
        STEP_CURSOR.m_122178_(lx, fy, lz);
        BlockState at = level.m_8055_(STEP_CURSOR);
        // Hazards in the body cell of the landing column.
        if ((!fireImmune && at.m_204336_(BlockTags.f_13076_))
                || at.m_60713_(Blocks.f_50685_)
                || at.m_60713_(Blocks.f_152499_)
                || at.m_60713_(Blocks.f_50128_)) return false;
        FluidState bfluid = level.m_6425_(STEP_CURSOR);
        if (waterSensitive && bfluid.m_205070_(FluidTags.f_13131_)) return false;
        return !bfluid.m_205070_(FluidTags.f_13132_);
    }

    /** Adds {@code (x, y, z)} to the mob's velocity and flags the impulse. */
    public static void impulse(Mob mob, double x, double y, double z) {
        // Adds to the current velocity instead of replacing it, so repeated calls in one tick
        // stack.
        mob.m_20256_(mob.m_20184_().m_82520_(x, y, z));
        mob.f_19812_ = true;
    }
}
