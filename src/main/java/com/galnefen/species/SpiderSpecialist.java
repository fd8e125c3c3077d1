package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.memory.MobMemory;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Spider-specific combat helpers. */
public final class SpiderSpecialist {

    /**
     * Shared scratch list for MobBrain references during pack-alert emission, reused on every
     * alert to avoid allocation. It is cleared before populating and again after the loop ends.
     */
    private static final ArrayList<MobBrain> PACK_ALERT_BUF = new ArrayList<>();

    /**
     * Shared mutable cursor for climb and drop block samples, re-anchored via
     * {@code m_122178_} between samples instead of allocating a new position each time.
     */
    private static final BlockPos.MutableBlockPos SPIDER_CURSOR = new BlockPos.MutableBlockPos();

    private SpiderSpecialist() {}

    /**
     * Cave spider: once the target is poisoned, prefer staying at medium range,
     * unless the target is in a vulnerable window or nearly dead.
     */
    public static boolean shouldCaveSpiderVenomKite(boolean isCaveSpider, boolean targetPoisoned,
                                                    boolean targetVulnerableWindow,
                                                    double targetHpRatio, double dist) {
        // Kiting stops once the target drops to 30% health or below, or the spider is at 6.8 or
        // more.
        return isCaveSpider && targetPoisoned && !targetVulnerableWindow
                && targetHpRatio > 0.30 && dist < 6.8;
    }

    /**
     * Computes the launch vector for a spider pounce / leap.
     *
     * When the target is blocking with a shield, the leap is biased 32° to one side
     * rather than a direct frontal approach.
     *
     * Returns a zero vector when out of range — callers should treat that as
     * "skip this tick".
     */
    public static Vec3 computePounceImpulse(double dx, double dy, double dz,
                                            boolean targetBlocking, int circleDir,
                                            int squadIndex) {
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Drop-pounce: targets below get a wider acceptance window.
        boolean dropAmbush = dy < -0.8;
        double maxDist = dropAmbush ? 6.8 : 6.0;
        // Besides the range window, the 2.6 minimum keeps hDist well above zero, so the divisions
        // on the next line cannot divide by zero.
        if (hDist < 2.6 || hDist > maxDist) return Vec3.f_82478_;
        double ux = dx / hDist, uz = dz / hDist;
        if (targetBlocking) {
            // Rotate the lunge ±32° toward a flank.
            int side = (circleDir != 0) ? (circleDir > 0 ? 1 : -1) : ((squadIndex & 1) == 0 ? 1 : -1);
            double ang = Math.toRadians(32.0) * side;
            double cx = Math.cos(ang), sx = Math.sin(ang);
            double rx = ux * cx - uz * sx;
            double rz = ux * sx + uz * cx;
            ux = rx; uz = rz;
        }
        // Drop-pounce gets extra horizontal speed.
        double hSpeed = dropAmbush ? 0.42 : (targetBlocking ? 0.4 : 0.38);
        double vy     = targetBlocking ? 0.26 : (dropAmbush ? 0.16 : 0.22);
        return new Vec3(ux * hSpeed, vy, uz * hSpeed);
    }

    /**
     * Spider pounce cooldown — staggered by squad parity to avoid synchronized lunges.
     */
    public static int spiderPounceCooldown(boolean isCaveSpider, int squadIndex, int squadSize) {
        int base = isCaveSpider ? 32 : 36;
        // Single-spider packs ignore the stagger; only kicks in once the squad has 2+ members.
        int stagger = (squadSize >= 2) ? ((squadIndex & 1) * 8) : 0;
        return base + stagger;
    }

    /**
     * Should this spider attempt to wall-climb to reach an elevated target?
     * Horizontal-dist gating keeps it from climbing when the target is far away.
     */
    public static boolean shouldClimbPillarToTarget(double targetDy, double horizontalDist,
                                                    boolean hasLineOfSightOrRecentSighting) {
        return targetDy >= 1.8 && horizontalDist <= 5.5 && hasLineOfSightOrRecentSighting;
    }

    /**
     * Extra threat priority for a nearby target that is slowed or trapped.
     * The bonus is smaller when the target is already poisoned.
     */
    public static double immobilizedTargetBonus(boolean targetSlowedOrTrapped,
                                                boolean targetPoisoned, double dist) {
        if (dist > 12.0 || !targetSlowedOrTrapped) return 0.0;
        return targetPoisoned ? 1.4 : 2.2;
    }

    /**
     * Spider pack behavior: only spider hurt alerts should recruit nearby spiders,
     * and only within the alert radius.
     */
    public static boolean shouldDaytimeSpiderJoinPackAttack(boolean hurtVictimIsSpider,
                                                            boolean candidateIsSpider,
                                                            double distSqrToVictim,
                                                            double maxPackAlertDist) {
        // Compares squared distances, so a radius of 14 accepts distSqr up to 196.
        return hurtVictimIsSpider && candidateIsSpider && distSqrToVictim <= maxPackAlertDist * maxPackAlertDist;
    }

    /**
     * Wall-perch hold: while holding, against a wall and less than 2.4 blocks above the
     * target, keep climbing.
     */
    public static double computeWallPerchClimbVy(boolean isHoldingTactic, boolean hasHorizontalCollision,
                                                 double currentHeightAboveTarget) {
        if (!isHoldingTactic || !hasHorizontalCollision || currentHeightAboveTarget >= 2.4) return 0.0;
        return 0.20; // calm clamp, not an explicit launch
    }

    /** Should the spider release the wall to actively "drop-strike" the target? */
    public static boolean shouldSpiderReleaseWallForDropStrike(double heightAboveTarget, double hDist,
                                                               boolean hasLineOfSight) {
        return hasLineOfSight && heightAboveTarget >= 1.8 && heightAboveTarget <= 5.5
                && hDist >= 1.2 && hDist <= 4.2;
    }

    /** Downward strike impulse toward the target. */
    public static Vec3 computeDropStrikeImpulse(double dx, double dz, double heightAboveTarget,
                                                boolean hasLineOfSight) {
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // The release check requires hDist ≥ 1.2, so the divisions below are never by zero.
        if (!shouldSpiderReleaseWallForDropStrike(heightAboveTarget, hDist, hasLineOfSight)) return Vec3.f_82478_;
        double hsp = 0.34;
        return new Vec3((dx / hDist) * hsp, 0.08, (dz / hDist) * hsp);
    }

    /**
     * Tunnel ceiling crawl: a wall-adjacent spider climbs when the target is aiming a ranged
     * weapon at mid range. Returns the suggested vertical push.
     */
    public static double computeTunnelCeilingCrawlVy(boolean hasHorizontalCollision,
                                                     boolean targetAimingRanged,
                                                     double currentHeightAboveTarget,
                                                     double hDist) {
        if (!hasHorizontalCollision || !targetAimingRanged) return 0.0;
        if (currentHeightAboveTarget >= 1.8) return 0.0;
        if (hDist < 3.0 || hDist > 14.0) return 0.0;
        return 0.18;
    }

    /**
     * Anti-archer hop-weave: a forward hop with a strong side component, making the spider
     * harder to track. Requires an aiming target facing the spider, mid range, and a
     * grounded spider.
     */
    public static Vec3 computeSpiderAntiArcherLeapWeave(double toTargetUx, double toTargetUz,
                                                        double hDist, boolean targetAimingRanged,
                                                        double targetFacingCos,
                                                        boolean onGround, int weaveDir) {
        if (!onGround || !targetAimingRanged || targetFacingCos <= 0.72 || hDist < 4.5 || hDist > 11.0) {
            return Vec3.f_82478_;
        }
        // A weaveDir of 0 is treated as +1.
        int side = (weaveDir >= 0) ? 1 : -1;
        double hopSpeed = 0.24;
        double sideSpeed = 0.26;
        // (-uz, ux) is the left-hand perpendicular of the unit forward vector, so for a unit input
        // the horizontal speed is sqrt(0.24² + 0.26²) ≈ 0.354, slightly more sideways than
        // forward.
        return new Vec3(toTargetUx * hopSpeed - toTargetUz * side * sideSpeed,
                0.16,
                toTargetUz * hopSpeed + toTargetUx * side * sideSpeed);
    }

    /**
     * A spider stalled against a wall while approaching the target can climb over it
     * instead of pushing against it.
     */
    public static boolean shouldSpiderClimbOverChokepoint(boolean isCaveSpider, boolean horizontalCollision,
                                                          double horizDist, double spiderAboveTargetY) {
        if (!horizontalCollision) return false;
        if (isCaveSpider) {
            // Cave spiders allow the target up to 1.6 above or below; other spiders only cap how
            // far they are above the target, so any depth below still qualifies.
            return horizDist >= 1.0 && horizDist <= 5.5 && Math.abs(spiderAboveTargetY) <= 1.6;
        }
        return horizDist >= 1.5 && horizDist <= 7.5 && spiderAboveTargetY < 1.8;
    }

    public static double computeChokepointClimbOverVy(boolean isCaveSpider, boolean horizontalCollision,
                                                      double horizDist, double spiderAboveTargetY) {
        // Assumes an upper gap is present.
        return computeChokepointClimbOverVy(isCaveSpider, horizontalCollision, horizDist, spiderAboveTargetY, true);
    }

    public static double computeChokepointClimbOverVy(boolean isCaveSpider, boolean horizontalCollision,
                                                      double horizDist, double spiderAboveTargetY,
                                                      boolean hasUpperPassableGap) {
        // Without a passable gap above the wall no push is given, even when the chokepoint rule
        // holds.
        if (!hasUpperPassableGap) return 0.0;
        return shouldSpiderClimbOverChokepoint(isCaveSpider, horizontalCollision, horizDist, spiderAboveTargetY)
                ? (isCaveSpider ? 0.24 : 0.25) : 0.0;
    }

    /** Jockey skirmish: a spider carrying a ranged rider keeps its distance. */
    public static boolean shouldSpiderJockeySkirmish(boolean isJockeyMount, double hDist,
                                                     boolean targetVulnerable, double targetHpRatio) {
        return isJockeyMount && hDist < 7.5 && !targetVulnerable && targetHpRatio > 0.35;
    }

    /** Target above and close, but the climb is blocked by an overhang: stand off instead. */
    public static boolean shouldSpiderStandoffUnderOverhang(double targetDy, double hDist,
                                                            boolean overheadBlockedOrOverhang) {
        return targetDy >= 1.8 && hDist <= 4.5 && overheadBlockedOrOverhang;
    }

    public static boolean isSpiderJockeyMount(boolean isVehicle, boolean hasRangedPassenger) {
        return isVehicle && hasRangedPassenger;
    }

    public static boolean canSpiderClimbUp(Spider spider) {
        if (spider == null) return false;
        Level level = spider.m_9236_();
        int bx = Mth.m_14107_(spider.m_20185_());
        // Samples the cell 0.25 beyond f_82292_ of the bounding box; the spider can climb only
        // when that cell has an empty shape, no fluid, and none of the listed blocks or tag.
        int by = Mth.m_14107_(spider.m_20191_().f_82292_ + 0.25D);
        int bz = Mth.m_14107_(spider.m_20189_());
        SPIDER_CURSOR.m_122178_(bx, by, bz);
        BlockState above = level.m_8055_(SPIDER_CURSOR);
        if (!above.m_60812_(level, SPIDER_CURSOR).m_83281_()) return false;
        if (!level.m_6425_(SPIDER_CURSOR).m_76178_()) return false;
        // Some blocks above the head still rule out climbing.
        return !above.m_60713_(Blocks.f_50450_)
            && !above.m_60713_(Blocks.f_50128_)
            && !above.m_204336_(BlockTags.f_13076_);
    }

    public static boolean hasPillarOverhangBlockingClimb(Spider spider, LivingEntity target, double ux, double uz) {
        if (spider == null || target == null) return false;
        // A spider that cannot climb at all counts as blocked, which sends the caller into the
        // standoff.
        if (!canSpiderClimbUp(spider)) return true;
        Level level = spider.m_9236_();
        int startY = Mth.m_14107_(spider.m_20191_().f_82292_);
        // Capped at five blocks above the start, so at most five cells are sampled; when the
        // target is not above the spider the loop never runs and the result is false.
        int endY = Math.min(startY + 5, Mth.m_14107_(target.m_20186_()));
        // The column is offset 0.35 away from the target, since ux and uz point toward it; with ux
        // and uz both 0 it is the spider's own column.
        int checkX = Mth.m_14107_(spider.m_20185_() - ux * 0.35D);
        int checkZ = Mth.m_14107_(spider.m_20189_() - uz * 0.35D);
        for (int y = startY + 1; y <= endY; y++) {
            SPIDER_CURSOR.m_122178_(checkX, y, checkZ);
            if (!level.m_8055_(SPIDER_CURSOR).m_60812_(level, SPIDER_CURSOR).m_83281_()) return true;
        }
        return false;
    }

    /**
     * When the spider faces a wall, is there a passable block one or two blocks above its
     * feet just ahead of it? Used to gate the climb-over-chokepoint logic.
     */
    private static boolean hasPassableGapAboveWallAhead(Spider spider, double ux, double uz) {
        if (!canSpiderClimbUp(spider)) return false;
        Level level = spider.m_9236_();
        // Looks 0.95 ahead along the direction to the target, which lands in the next block column
        // for axis-aligned directions.
        int aheadX = Mth.m_14107_(spider.m_20185_() + ux * 0.95);
        int aheadZ = Mth.m_14107_(spider.m_20189_() + uz * 0.95);
        int baseY = spider.m_20183_().m_123342_();
        // Two cursor samples per call (baseY + 1, baseY + 2) — both reuse SPIDER_CURSOR.
        SPIDER_CURSOR.m_122178_(aheadX, baseY + 1, aheadZ);
        // The first cell with an empty shape is enough; the second is only sampled when the first
        // is filled.
        if (level.m_8055_(SPIDER_CURSOR).m_60812_(level, SPIDER_CURSOR).m_83281_()) return true;
        SPIDER_CURSOR.m_122178_(aheadX, baseY + 2, aheadZ);
        return level.m_8055_(SPIDER_CURSOR).m_60812_(level, SPIDER_CURSOR).m_83281_();
    }

    private static boolean isSafeSpiderDropTarget(Spider spider, LivingEntity target, double dx, double dz) {
        double dropHeight = spider.m_20186_() - target.m_20186_();
        // Matches the 5.5 upper bound on the release height, so a drop that passes the release
        // check is not rejected here for height alone.
        if (dropHeight > 5.5) return false;
        Level level = spider.m_9236_();
        int tx = Mth.m_14107_(target.m_20185_());
        int ty = Mth.m_14107_(target.m_20186_());
        int tz = Mth.m_14107_(target.m_20189_());
        // Checks the target's own cell and the one below it; any listed fluid, tag or block in
        // either rejects the drop.
        for (int dy = 0; dy >= -1; dy--) {
            SPIDER_CURSOR.m_122178_(tx, ty + dy, tz);
            if (level.m_6425_(SPIDER_CURSOR).m_205070_(FluidTags.f_13132_)) return false;
            BlockState st = level.m_8055_(SPIDER_CURSOR);
            if (st.m_204336_(BlockTags.f_13076_) || st.m_60713_(Blocks.f_50450_)
                    || st.m_60713_(Blocks.f_50128_) || st.m_60713_(Blocks.f_50685_)
                    || st.m_60713_(Blocks.f_152499_)) return false;
        }
        return true;
    }

    public static boolean isTargetPoisoned(LivingEntity target) {
        return target != null && target.m_21023_(MobEffects.f_19614_);
    }

    public static boolean isTargetImmobilizedOrSlowed(LivingEntity target) {
        if (target == null) return false;
        return target.m_21023_(MobEffects.f_19597_)
            || target.f_146808_
            || target.m_9236_().m_8055_(target.m_20183_()).m_60713_(Blocks.f_50033_);
    }

    public static void alertSpiderPackOnHurt(MobBrain victimBrain, LivingEntity attacker, long now) {
        if (victimBrain == null || attacker == null || !(victimBrain.mob instanceof Spider)) return;
        // Reuse the static scratch instead of allocating a new list on every alert.
        PACK_ALERT_BUF.clear();
        // The buffer was cleared just before, so it holds only this query's results; each
        // candidate is still rechecked against the squared radius, 14 × 14 = 196.
        victimBrain.ai.grid.query(victimBrain.mob.m_20185_(), victimBrain.mob.m_20186_(), victimBrain.mob.m_20189_(), 14.0, PACK_ALERT_BUF);
        int n = PACK_ALERT_BUF.size();
        for (int i = 0; i < n; i++) {
            MobBrain other = PACK_ALERT_BUF.get(i);
            if (other == victimBrain || other.removed || !(other.mob instanceof Spider) || !other.mob.m_6084_()) continue;
            double distSqr = other.mob.m_20280_(victimBrain.mob);
            // Only spiders with no current target are recruited, so a spider already fighting
            // something else keeps its target.
            if (shouldDaytimeSpiderJoinPackAttack(true, true, distSqr, 14.0) && other.mob.m_5448_() == null) {
                other.allowTarget(attacker, now, 100);
                other.requestTarget(attacker, now);
                other.mob.m_6710_(attacker);
            }
        }
        // Drop the buffer contents (not the backing array) so the next alert reuses the
        // existing capacity without holding stale brain references.
        PACK_ALERT_BUF.clear();
    }

    /**
     * Detects a spider carrying a passenger that holds a bow or crossbow in either hand
     * (a "jockey").
     */
    public static boolean hasRangedJockeyPassenger(Spider spider) {
        if (!spider.m_20160_()) return false;
        net.minecraft.world.entity.Entity passenger = spider.m_146895_();
        if (!(passenger instanceof LivingEntity le)) return false;
        return le.m_21205_().m_41720_() instanceof net.minecraft.world.item.BowItem
            || le.m_21205_().m_41720_() instanceof net.minecraft.world.item.CrossbowItem
            || le.m_21206_().m_41720_() instanceof net.minecraft.world.item.BowItem
            || le.m_21206_().m_41720_() instanceof net.minecraft.world.item.CrossbowItem;
    }

    /**
     * target must be non-null; it is dereferenced before any check.
     */
    public static void tickCombat(MobBrain b, LivingEntity target, boolean los, long now) {
        if (!(b.mob instanceof Spider spider) || !spider.m_6084_()) return;
        double dx = target.m_20185_() - spider.m_20185_();
        double dy = target.m_20186_() - spider.m_20186_();
        double dz = target.m_20189_() - spider.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);
        double ux = hDist > 0.001 ? dx / hDist : 0.0;
        double uz = hDist > 0.001 ? dz / hDist : 0.0;
        boolean jockeyMount = isSpiderJockeyMount(spider.m_20160_(), hasRangedJockeyPassenger(spider));
        // A rider with no target of its own is handed the spider's target.
        if (jockeyMount && spider.m_146895_() instanceof Mob rider && rider.m_5448_() == null) {
            rider.m_6710_(target);
        }
        // Jockey mounts never count as able to climb, which switches off the perch, tunnel and
        // chokepoint pushes for them.
        boolean canClimbUp = !jockeyMount && canSpiderClimbUp(spider);
        // Whenever this holds, the method returns inside the branch, so no drop strike, weave,
        // vault, kite or pounce runs while a close target is above.
        if (shouldClimbPillarToTarget(dy, hDist, los || b.memory.hasRecentSighting(now, 100))) {
            boolean overhangBlocked = jockeyMount || hasPillarOverhangBlockingClimb(spider, target, ux, uz);
            if (shouldSpiderStandoffUnderOverhang(dy, hDist, overhangBlocked)) {
                // Holds the standoff for 45 ticks and cancels any forced engagement.
                b.pillarStandoffUntil = now + 45L;
                b.forceEngageUntil = 0L;
                ZombieSpecialist.broadcastPillarTarget(b, target, now);
                // tryClaimImpulse sits last in the chain so the claim is only spent once every
                // other check has passed; the same ordering is kept at every impulse below.
                if (hDist < 3.4 && hDist > 0.001 && spider.m_20096_() && now - b.lastBackstepTick >= 20L
                        && Movement.safeStep(spider, -ux, -uz) && b.tryClaimImpulse(now)) {
                    Movement.impulse(spider, -ux * 0.28, 0.08, -uz * 0.28);
                    b.lastBackstepTick = now;
                }
                return;
            }
            b.pillarStandoffUntil = 0L;
            b.forceEngageUntil = Math.max(b.forceEngageUntil, now + 30L);
            if (hDist < 2.2 && spider.f_19862_ && canClimbUp) {
                Vec3 dm = spider.m_20184_();
                // This only raises vertical speed up to 0.24 and never lowers it, so a stronger
                // upward motion already under way is kept; the same pattern is used for the other
                // climb pushes.
                if (dm.f_82480_ < 0.24) spider.m_20334_(dm.f_82479_, 0.24D, dm.f_82481_);
            }
            return;
        }
        // Drop-strike: when high above a visible target with a safe landing spot, leap down at it.
        double heightAbove = -dy;
        // Drop strikes share lastLungeTick with the weave, vault and pounce, so any of them delays
        // the others.
        if (los && !jockeyMount && now - b.lastLungeTick >= 24L) {
            if (shouldSpiderReleaseWallForDropStrike(heightAbove, hDist, true)
                    && isSafeSpiderDropTarget(spider, target, dx, dz)) {
                Vec3 drop = computeDropStrikeImpulse(dx, dz, heightAbove, true);
                if (drop.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                    Movement.impulse(spider, drop.f_82479_, drop.f_82480_, drop.f_82481_);
                    b.lastLungeTick = now;
                    return;
                }
            }
        }
        // Wall-perch hold: at HOLD + wall-adjacent, keep climbing until 2.4 blocks above the target.
        if (b.tactic == Tactic.HOLD && canClimbUp) {
            double perchVy = computeWallPerchClimbVy(true, spider.f_19862_, -dy);
            if (perchVy > 0.0) {
                Vec3 dm = spider.m_20184_();
                if (dm.f_82480_ < perchVy) spider.m_20334_(dm.f_82479_, perchVy, dm.f_82481_);
            }
        }
        // Tunnel ceiling crawl when the target is aiming ranged; otherwise try the anti-archer hop-weave.
        boolean aimingRanged = (target instanceof Player p) && MobBrain.aimingRanged(p);
        // The crawl push replaces the weave for this tick; the weave is only tried when no crawl
        // push is given.
        double tunnelVy = canClimbUp ? computeTunnelCeilingCrawlVy(spider.f_19862_, aimingRanged, -dy, hDist) : 0.0;
        if (tunnelVy > 0.0) {
            Vec3 dm = spider.m_20184_();
            if (dm.f_82480_ < tunnelVy) spider.m_20334_(dm.f_82479_, tunnelVy, dm.f_82481_);
        } else if (los && spider.m_20096_() && !spider.m_20069_() && aimingRanged
                && hDist >= 4.5 && hDist <= 11.0 && now - b.lastLungeTick >= 20L) {
            double facingCos = AIUtil.facing(target, spider);
            Vec3 leapWeave = computeSpiderAntiArcherLeapWeave(ux, uz, hDist, true, facingCos, true, b.circleDir);
            if (leapWeave.m_82556_() > 0.0001) {
                double wLen = Math.sqrt(leapWeave.f_82479_ * leapWeave.f_82479_
                        + leapWeave.f_82481_ * leapWeave.f_82481_);
                if (wLen > 0.001 && Movement.safeStep(spider, leapWeave.f_82479_ / wLen, leapWeave.f_82481_ / wLen)
                        && b.tryClaimImpulse(now)) {
                    Movement.impulse(spider, leapWeave.f_82479_, leapWeave.f_82480_, leapWeave.f_82481_);
                    b.lastLungeTick = now;
                    // Flips the weave side for the next hop; a circleDir of 0 stays 0, and the
                    // weave then always goes to the +1 side.
                    b.circleDir = -b.circleDir;
                    return;
                }
            }
        }
        // Trench vault.
        if (spider.m_20096_() && !spider.m_20069_() && hDist >= 2.5 && hDist <= 8.0
                && hDist > 0.001 && now - b.lastLungeTick >= 24L) {
            int gap = Movement.detectLeapableTrench(spider, ux, uz);
            if (gap > 0) {
                Vec3 leap = Movement.computeTrenchLeapImpulse(ux, uz, gap, dy);
                if (leap.m_82556_() > 0.0001 && b.tryClaimImpulse(now)) {
                    Movement.impulse(spider, leap.f_82479_, leap.f_82480_, leap.f_82481_);
                    b.lastLungeTick = now;
                    return;
                }
            }
        }
        boolean isCave = spider instanceof CaveSpider;
        boolean poisoned = isTargetPoisoned(target);
        boolean vulnerable = MobMemory.isUsingFoodOrPotion(target) || (target instanceof Player p1 && MobBrain.aimingRanged(p1));
        // Dividing by at least 1 avoids a zero divisor; e.g. 6 of 20 health gives 0.30, which does
        // not exceed 0.30, so neither skirmish rule holds.
        double targetHpRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
        // Chokepoint climb-over: when engaging and stalled against a wall with passable space
        // above, push upward so the spider crests the wall instead of pushing against it.
        if ((b.tactic == Tactic.ENGAGE || b.tactic == Tactic.FLANK) && canClimbUp) {
            boolean hasUpperGap = spider.f_19862_ && hasPassableGapAboveWallAhead(spider, ux, uz);
            double chokeVy = computeChokepointClimbOverVy(isCave, spider.f_19862_, hDist, -dy, hasUpperGap);
            if (chokeVy > 0.0) {
                Vec3 dm = spider.m_20184_();
                if (dm.f_82480_ < chokeVy) spider.m_20334_(dm.f_82479_, chokeVy, dm.f_82481_);
            }
        }
        // Once either skirmish rule holds, the method returns even when no backstep fires, so a
        // kiting spider never pounces in that tick.
        if (shouldCaveSpiderVenomKite(isCave, poisoned, vulnerable, targetHpRatio, hDist)
                || shouldSpiderJockeySkirmish(jockeyMount, hDist, vulnerable, targetHpRatio)) {
            b.kiteCooldownUntil = 0L;
            // Back off from the target with a lateral bias of 0.4 in the circle direction.
            if (hDist < 4.5 && spider.m_20096_() && !spider.m_20069_()
                    && hDist > 0.001 && now - b.lastBackstepTick >= 20L) {
                double awayX = -ux, awayZ = -uz;
                // The perpendicular of the away vector scaled by circleDir × 0.4; for circleDir ±1
                // the sum has length sqrt(1 + 0.16) ≈ 1.077 before normalizing, about 22° off
                // straight back.
                double latX = -awayZ * b.circleDir * 0.4;
                double latZ = awayX * b.circleDir * 0.4;
                double sx = awayX + latX, sz = awayZ + latZ;
                double len = Math.sqrt(sx * sx + sz * sz);
                if (len > 0.001) {
                    sx /= len; sz /= len;
                    if (com.galnefen.core.Movement.safeStep(spider, sx, sz) && b.tryClaimImpulse(now)) {
                        com.galnefen.core.Movement.impulse(spider, sx * 0.36, 0.16, sz * 0.36);
                        b.lastBackstepTick = now;
                    }
                }
            }
            return;
        }
        // Pounce / leap, with a cooldown staggered across the squad.
        if (los && !jockeyMount && spider.m_20096_() && !spider.m_6147_()
                && !spider.m_20069_()
                && spider.m_20184_().f_82480_ < 0.08
                && (b.tactic == Tactic.ENGAGE || b.tactic == Tactic.FLANK)) {
            // A spider with no squad counts as a squad of one, so it gets no stagger.
            int squadSize = b.squad != null ? b.squad.size() : 1;
            int cd = spiderPounceCooldown(isCave, b.squadIndex, squadSize);
            if (now - b.lastLungeTick >= cd) {
                // A raised shield only counts when shield awareness is on and the target faces the
                // spider with a cosine above 0.35.
                boolean blocking = Cfg.shieldAware && target.m_21254_()
                        && AIUtil.facing(target, spider) > 0.35;
                Vec3 impulse = computePounceImpulse(dx, dy, dz, blocking, b.circleDir, b.squadIndex);
                if (impulse.m_82556_() > 0.0001) {
                    double hLen = Math.sqrt(impulse.f_82479_ * impulse.f_82479_ + impulse.f_82481_ * impulse.f_82481_);
                    if (hLen > 0.001
                            && Movement.safeStep(spider, impulse.f_82479_ / hLen, impulse.f_82481_ / hLen)
                            && b.tryClaimImpulse(now)) {
                        Movement.impulse(spider, impulse.f_82479_, impulse.f_82480_, impulse.f_82481_);
                        b.lastLungeTick = now;
                        if (blocking) b.circleDir = -b.circleDir;
                    }
                }
            }
        }
    }

    /**
     * Returns {@code true} when the given mob is a living cave spider whose target is poisoned,
     * not in a vulnerable window and above 30% health.
     */
    public static boolean isVenomSkirmishing(Mob mob, LivingEntity target) {
        // Mirrors shouldCaveSpiderVenomKite without its 6.8 distance limit, and also requires a
        // living spider.
        if (!(mob instanceof CaveSpider)) return false;
        if (!mob.m_6084_()) return false;
        if (!isTargetPoisoned(target)) return false;
        boolean vulnerable = MobMemory.isUsingFoodOrPotion(target)
                || (target instanceof Player pl && MobBrain.aimingRanged(pl));
        double hpRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
        return !vulnerable && hpRatio > 0.30;
    }
}
