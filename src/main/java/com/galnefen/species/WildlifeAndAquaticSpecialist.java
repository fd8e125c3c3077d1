package com.galnefen.species;

import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.perception.SoundField;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Dolphin;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.animal.PolarBear;
import net.minecraft.world.entity.animal.Pufferfish;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Strider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Species-specialist tactical behavior package for wildlife and aquatic mobs.
 *
 * <p>Species-specific mechanics (fetching, guarding, herding, jumping,
 * alert postures) with engine-facing helper functions per mob type.
 */
public final class WildlifeAndAquaticSpecialist {

    /**
     * Shared by every call. Each use clears the buffer before querying and after the loop, so no
     * stale brains carry over. Calls must stay on one thread.
     */
    private static final ArrayList<MobBrain> WILD_BUF = new ArrayList<>();
    private static final BlockPos.MutableBlockPos WILD_CURSOR = new BlockPos.MutableBlockPos();

    private WildlifeAndAquaticSpecialist() {}

    /**
     * Lateral flanking offset when multiple wolves pack the same hostile target.
     *
     * <p>Spreads an approach angle so the pack surrounds the target instead of
     * stacking on one hitbox line.
     *
     * @param dx           horizontal delta self -> target
     * @param dz           horizontal delta self -> target
     * @param packIndex    wolf's index among engaged pack members (0-based)
     * @param packSize     total engaged wolves on the target
     * @return XZ offset vector from target to navigate toward
     */
    public static Vec3 computeWolfPackFlankOffset(double dx, double dz, int packIndex, int packSize) {
        if (packSize <= 1) return Vec3.f_82478_;
        double hDist = Math.sqrt(dx * dx + dz * dz);
        // Guards the division below when self and target share an XZ column.
        if (hDist < 0.001) return Vec3.f_82478_;
        double ux = dx / hDist;
        double uz = dz / hDist;
        // An out-of-range index is pinned to the end slots, so a stale index still yields a valid
        // flank point and never extrapolates past ±90°.
        int clampedIdx = Math.max(0, Math.min(packIndex, packSize - 1));
        double frac;
        if (packSize == 2) {
            // Two wolves alternate left/right placement for clean surround.
            frac = clampedIdx == 0 ? -0.65 : 0.65;
        } else {
            // Spreads slots evenly over [-1, 1]. For packSize 3, indices 0, 1 and 2 give -1, 0 and
            // 1. The middle wolf of an odd pack gets a zero offset, which the caller's threshold
            // skips, so that wolf keeps its own path.
            frac = ((double) clampedIdx / (double) (packSize - 1)) * 2.0 - 1.0;
        }
        double angle = frac * (Math.PI * 0.5);
        double sin = Math.sin(angle);
        double cos = Math.cos(angle);
        // Approach direction (target - self) = (ux, uz). Flank offset = rotate approach basis.
        // Rotation of approach-direction vector yields lateral + back components naturally.
        double lx = -uz;
        double lz = ux;
        // Each offset equals (u rotated by angle minus u) times 1.65, so flank points lie on a
        // circle of radius 1.65 centred 1.65 blocks short of the target on the attacker's side. At
        // frac 0 the offset is zero; at frac ±1 it is 1.65 to the side plus 1.65 back toward the
        // attacker, about 2.33 in length.
        double ox = lx * sin - ux * (1.0 - cos);
        double oz = lz * sin - uz * (1.0 - cos);
        return new Vec3(ox * 1.65, 0.0, oz * 1.65);
    }

    /**
     * Tamed pet explosion avoidance against immediate creeper/TNT hazards.
     */
    public static boolean shouldTamedPetEvadeExplosion(
            boolean isTamed,
            boolean isOrderedToSit,
            boolean hazardOrCreeperNearby,
            double distToHazard) {
        // Sitting or untamed pets never evade. The 6.5 distance is inclusive.
        if (!isTamed || isOrderedToSit) return false;
        return hazardOrCreeperNearby && distToHazard <= 6.5;
    }

    /**
     * Polar bear maternal shield: interpose between cub and threat.
     *
     * @return desired ground step XZ (caller applies via {@link Movement#impulse})
     */
    public static Vec3 computePolarBearCubShieldStep(
            double bearX, double bearZ,
            double cubX, double cubZ,
            double threatX, double threatZ) {
        double tdx = threatX - cubX;
        double tdz = threatZ - cubZ;
        double tDist = Math.sqrt(tdx * tdx + tdz * tdz);
        // Threats within 0.5 of the cub (no usable direction) or beyond 14 blocks produce no step.
        if (tDist < 0.5 || tDist > 14.0) return Vec3.f_82478_;
        // Ideal shield point: cub + up to 1.6 blocks toward threat.
        double guardT = Math.min(1.6, tDist * 0.5);
        double guardX = cubX + (tdx / tDist) * guardT;
        double guardZ = cubZ + (tdz / tDist) * guardT;
        double sx = guardX - bearX;
        double sz = guardZ - bearZ;
        double sDist = Math.sqrt(sx * sx + sz * sz);
        if (sDist < 0.45) return Vec3.f_82478_;
        // Speed reaches its 0.32 cap at 1.28 blocks from the guard point and shrinks closer in,
        // for example 0.2 at 0.8. The 0.45 dead zone stops jitter on arrival.
        double speed = Math.min(0.32, sDist * 0.25);
        return new Vec3((sx / sDist) * speed, 0.0, (sz / sDist) * speed);
    }

    /**
     * Panda gene-expression selector for combat/play state hints.
     *
     * <ul>
     *   <li>aggressive gene + hostile target -> close melee pressure</li>
     *   <li>worried gene + thunder with no target -> sit down</li>
     *   <li>playful gene + no target/recent hurt -> playful action</li>
     * </ul>
     *
     * @return {@code 1}=pounce hostile, {@code 2}=sit worried, {@code 3}=playful action, {@code 0}=none
     */
    public static int decidePandaGeneAction(
            boolean isAggressiveGene,
            boolean isWorriedGene,
            boolean isPlayfulGene,
            boolean isThundering,
            boolean hasTarget,
            boolean hurtRecently) {
        // Checks run in order. In tickCombat hasTarget is true, so 2 is never returned there. In
        // tickIdle it is false, so 1 is never returned and any playful gene yields 3.
        if (isAggressiveGene && hasTarget) return 1;
        if (isWorriedGene && isThundering && !hasTarget) return 2;
        if (isPlayfulGene && (hurtRecently || !hasTarget)) return 3;
        return 0;
    }

    /**
     * Bee swarm tactical corkscrew dive offset around the swarm target.
     *
     * <p>Adds deterministic corkscrew oscillation so swarms harass with flybys
     * instead of piling on the target center.
     */
    public static Vec3 computeBeeSwarmCorkscrewOffset(
            long tick, int entityId, double distToTarget) {
        if (distToTarget < 1.8 || distToTarget > 8.0) return Vec3.f_82478_;
        // Each bee gets a phase offset of 1.7 radians per id, so a swarm does not move in
        // lockstep. The XZ loop repeats about every 19.6 ticks, with vertical bobbing 1.5× faster.
        double phase = tick * 0.32 + entityId * 1.7;
        double ox = Math.cos(phase) * 0.24;
        double oy = Math.sin(phase * 1.5) * 0.16;
        double oz = Math.sin(phase) * 0.24;
        return new Vec3(ox, oy, oz);
    }

    /**
     * Llama kiting step that holds a medium range band while strafing around the target.
     *
     * @return kite step XZ, or zero when out of range
     */
    public static Vec3 computeLlamaSpitKiteStep(
            double dx, double dz, double dist, int circleDir) {
        // Assumes dist is the XZ length of (dx, dz). The 0.2 floor keeps the divisions below
        // bounded.
        if (dist < 0.2 || dist > 12.0) return Vec3.f_82478_;
        double ux = dx / dist;
        double uz = dz / dist;
        // A circleDir of zero is treated as +1.
        int side = circleDir >= 0 ? 1 : -1;
        double lx = -uz * side;
        double lz = ux * side;
        // Keep medium band ~[5,9] for spit while strafing.
        if (dist < 5.0) {
            return new Vec3(-ux * 0.24 + lx * 0.16, 0.0, -uz * 0.24 + lz * 0.16);
        }
        if (dist <= 9.0) {
            return new Vec3(lx * 0.20, 0.0, lz * 0.20);
        }
        // Slightly close while strafing so we stay in range.
        return new Vec3(ux * 0.18 + lx * 0.12, 0.0, uz * 0.18 + lz * 0.12);
    }

    /**
     * Goat cliff-ram alignment and approach position.
     *
     * <p>Finds a standoff on the far side of the target from its ledge so the
     * charge pushes the target toward the drop.
     *
     * @return step XZ toward the standoff, or zero if no ledge near target
     */
    public static Vec3 computeGoatCliffRamAlignStep(
            double goatX, double goatZ,
            double targetX, double targetZ,
            double ledgeX, double ledgeZ) {
        // ledgeX/Z = ledge point on the drop side of target.
        double ldx = ledgeX - targetX;
        double ldz = ledgeZ - targetZ;
        double lDist = Math.sqrt(ldx * ldx + ldz * ldz);
        if (lDist < 0.5 || lDist > 10.0) return Vec3.f_82478_;
        double lux = ldx / lDist;
        double luz = ldz / lDist;
        // Stage position: pull out from ledge ~4.5 blocks on the charge approach line.
        double stageX = targetX - lux * 4.5;
        double stageZ = targetZ - luz * 4.5;
        double sx = stageX - goatX;
        double sz = stageZ - goatZ;
        double sDist = Math.sqrt(sx * sx + sz * sz);
        // Staging is abandoned when the goat is within 0.5 of the stage point or more than 12
        // blocks from it. Otherwise it steps at a fixed 0.28.
        if (sDist < 0.5 || sDist > 12.0) return Vec3.f_82478_;
        return new Vec3(sx / sDist * 0.28, 0.0, sz / sDist * 0.28);
    }

    /**
     * Cat intimidation offset when a creeper/phantom loiters near the owner.
     *
     * <p>Movement intercept step between creeper and owner instead of sitting still.
     */
    public static Vec3 computeCatCreeperIntimidationStep(
            double catX, double catZ,
            double ownerX, double ownerZ,
            double creeperX, double creeperZ) {
        double odx = creeperX - ownerX;
        double odz = creeperZ - ownerZ;
        double oDist = Math.sqrt(odx * odx + odz * odz);
        if (oDist < 0.5 || oDist > 9.0) return Vec3.f_82478_;
        // Intercept point partway from creeper back toward owner (~half distance, max 2.8).
        double t = Math.min(2.8, oDist * 0.5);
        double interceptX = creeperX - (odx / oDist) * t;
        double interceptZ = creeperZ - (odz / oDist) * t;
        double sx = interceptX - catX;
        double sz = interceptZ - catZ;
        double sDist = Math.sqrt(sx * sx + sz * sz);
        if (sDist < 0.35) return Vec3.f_82478_;
        double speed = Math.min(0.30, sDist * 0.25);
        return new Vec3((sx / sDist) * speed, 0.0, (sz / sDist) * speed);
    }

    /**
     * Parrot alert trigger when not riding and a hostile comes close.
     */
    public static boolean shouldParrotAlertOnThreat(
            boolean isPassenger, double threatDist, boolean threatIsHostileOrSneaking) {
        // The 16-block limit is inclusive.
        if (isPassenger) return false;
        return threatIsHostileOrSneaking && threatDist <= 16.0;
    }

    /**
     * Rabbit panic zigzag bound while fleeing threats.
     *
     * <p>Alternates left/right hop angles around the away vector for a zigzag juke
     * instead of a straight panic line.
     *
     * @return impulse vector (vx, vy, vz)
     */
    public static Vec3 computeRabbitZigzagBoundImpulse(
            double awayDx, double awayDz, long tick, int entityId) {
        double len = Math.sqrt(awayDx * awayDx + awayDz * awayDz);
        if (len < 0.001) return Vec3.f_82478_;
        double ux = awayDx / len;
        double uz = awayDz / len;
        // Alternate side every ~6 ticks to zigzag.
        boolean left = ((tick / 6L + entityId) & 1L) == 0L;
        double sign = left ? 1.0 : -1.0;
        double lx = -uz * sign;
        double lz = ux * sign;
        double strength = 0.30;
        double lateral = 0.24;
        double vx = ux * strength + lx * lateral;
        double vz = uz * strength + lz * lateral;
        return new Vec3(vx, 0.18, vz);
    }

    /**
     * Passive herd stampede / cohesion vector from nearby same-species peers.
     *
     * <p>Blends cohesion toward the herd centroid with an away push from a danger
     * point when alarmed.
     *
     * @param selfX      self X
     * @param selfZ      self Z
     * @param herdCenterX averaged peer X
     * @param herdCenterZ averaged peer Z
     * @param dangerActive true = full stampede away from danger
     * @param dangerX    danger X (if active)
     * @param dangerZ    danger Z (if active)
     * @return unit-ish XZ move direction (magnitude controls request speed)
     */
    public static Vec3 computeHerdStampedeAndCohesionVector(
            double selfX, double selfZ,
            double herdCenterX, double herdCenterZ,
            boolean dangerActive, double dangerX, double dangerZ) {
        double hdx = herdCenterX - selfX;
        double hdz = herdCenterZ - selfZ;
        double hDist = Math.sqrt(hdx * hdx + hdz * hdz);

        if (dangerActive) {
            double adx = selfX - dangerX;
            double adz = selfZ - dangerZ;
            double aDist = Math.sqrt(adx * adx + adz * adz);
            // When the danger point coincides with self, the flee direction falls back to +X so
            // the blend stays defined.
            double aux = aDist > 0.001 ? adx / aDist : 1.0;
            double auz = aDist > 0.001 ? adz / aDist : 0.0;
            double hux = hDist > 0.001 ? hdx / hDist : 0.0;
            double huz = hDist > 0.001 ? hdz / hDist : 0.0;
            // Mostly flee danger, partial cohesion toward herd.
            double wAway = 0.70;
            double wHerd = 0.30;
            double bx = aux * wAway + hux * wHerd;
            double bz = auz * wAway + huz * wHerd;
            double bLen = Math.sqrt(bx * bx + bz * bz);
            if (bLen < 0.001) return new Vec3(aux * 0.3, 0.0, auz * 0.3);
            return new Vec3((bx / bLen) * 0.30, 0.0, (bz / bLen) * 0.30);
        }

        // No immediate danger: gentle cohesion toward herd center when spread out.
        if (hDist > 9.0) {
            return new Vec3((hdx / hDist) * 0.14, 0.0, (hdz / hDist) * 0.14);
        }
        return Vec3.f_82478_;
    }

    /**
     * Chicken flutter escape when blocked ahead while on the ground.
     *
     * <p>Applies a small horizontal escape plus upward flutter when a forward
     * obstacle blocks the hop line.
     *
     * @return impulse vector (vx, vy, vz)
     */
    public static Vec3 computeChickenFlutterEscapeImpulse(
            double awayDx, double awayDz, boolean blockedAhead, boolean onGround) {
        if (!blockedAhead || !onGround) return Vec3.f_82478_;
        double len = Math.sqrt(awayDx * awayDx + awayDz * awayDz);
        if (len < 0.001) return Vec3.f_82478_;
        return new Vec3((awayDx / len) * 0.22, 0.28, (awayDz / len) * 0.22);
    }

    /**
     * Frog hunt leap direction toward a small slime.
     *
     * <p>Hops toward tiny slime targets (size 1) when in range instead of generic
     * chase melee.
     */
    public static Vec3 computeFrogSlimeHuntHop(
            double dx, double dz, double distToSmallSlime, boolean onGround) {
        // Inside 3.5 blocks no hop is given, leaving the final approach to normal chase.
        if (!onGround || distToSmallSlime < 3.5 || distToSmallSlime > 8.0) return Vec3.f_82478_;
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return Vec3.f_82478_;
        return new Vec3((dx / len) * 0.28, 0.22, (dz / len) * 0.28);
    }

    /**
     * Axolotl tactical play-dead decision.
     *
     * <p>True when badly hurt, recently hit and enemies remain close.
     *
     * @return true when the axolotl should hold a play-dead bluff
     */
    public static boolean shouldAxolotlTacticalPlayDead(
            float healthRatio, boolean hurtRecently, int nearbyEnemies) {
        // The 0.38 threshold is inclusive. The combat caller always passes one nearby enemy, so
        // only health and recent hurt decide.
        return healthRatio <= 0.38f && hurtRecently && nearbyEnemies >= 1;
    }

    /**
     * Squid jet-escape vector away from predators/threats.
     *
     * <p>Produces a strong opposite-vector jet when hurt or when a threat is within
     * escape distance.
     *
     * @return impulse vector (vx, vy, vz) to jet-propel
     */
    public static Vec3 computeSquidJetEscapeVector(
            double squidX, double squidY, double squidZ,
            double threatX, double threatY, double threatZ,
            boolean hurtRecently) {
        double dx = squidX - threatX;
        double dy = squidY - threatY;
        double dz = squidZ - threatZ;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Recent hurt overrides the 6.5 range. A coincident threat gets a fixed push along +X.
        if (!hurtRecently && dist > 6.5) return Vec3.f_82478_;
        if (dist < 0.001) return new Vec3(0.38, 0.16, 0.0);
        // Jet away from the threat with a slight upward eject.
        double ux = dx / dist;
        double uz = dz / dist;
        // Horizontal push is 0.42 per unit component. The vertical part is 0.32 * dy/dist + 0.08,
        // giving 0.40 with the threat directly below and -0.24 with it directly above.
        return new Vec3(ux * 0.42, (dy / dist) * 0.32 + 0.08, uz * 0.42);
    }

    /**
     * Pufferfish inflation state selector.
     *
     * @return 0 = deflated, 1 = half swell, 2 = full blowup intent
     */
    public static int computePufferfishInflationStage(
            double nearestThreatDist, boolean hurtRecently) {
        // Recent hurt forces full blowup regardless of distance. Both thresholds are inclusive.
        if (hurtRecently || nearestThreatDist <= 2.8) return 2;
        if (nearestThreatDist <= 5.2) return 1;
        return 0;
    }

    /**
     * Schooling fish split-and-reform evade vector when a diver approaches.
     *
     * <p>Blends an away-from-diver push with partial toward-school cohesion so the
     * shoal splits and reforms instead of scattering as individuals.
     */
    public static Vec3 computeFishSchoolEvadeVector(
            double fishX, double fishZ,
            double schoolCenterX, double schoolCenterZ,
            boolean diverNearby, double diverX, double diverZ) {
        double sdx = schoolCenterX - fishX;
        double sdz = schoolCenterZ - fishZ;
        double sDist = Math.sqrt(sdx * sdx + sdz * sdz);

        if (diverNearby) {
            double adx = fishX - diverX;
            double adz = fishZ - diverZ;
            double aDist = Math.sqrt(adx * adx + adz * adz);
            double aux = aDist > 0.001 ? adx / aDist : 1.0;
            double auz = aDist > 0.001 ? adz / aDist : 0.0;
            double sux = sDist > 0.001 ? sdx / sDist : 0.0;
            double suz = sDist > 0.001 ? sdz / sDist : 0.0;
            // Away-from-diver dominates 3:1 and the result is renormalised to 0.26. Cohesion
            // outside the diver case starts past 5.5 blocks at 0.12.
            double wAway = 0.75;
            double wSchool = 0.25;
            double bx = aux * wAway + sux * wSchool;
            double bz = auz * wAway + suz * wSchool;
            double bLen = Math.sqrt(bx * bx + bz * bz);
            if (bLen < 0.001) return new Vec3(aux * 0.26, 0.0, auz * 0.26);
            return new Vec3((bx / bLen) * 0.26, 0.0, (bz / bLen) * 0.26);
        }

        // Cohesion toward school center when drifting too far apart.
        if (sDist > 5.5) {
            return new Vec3((sdx / sDist) * 0.12, 0.0, (sdz / sDist) * 0.12);
        }
        return Vec3.f_82478_;
    }

    /**
     * Bat startle trigger from nearby disturbances.
     *
     * <p>A noisy disturbance wakes the bat; calm ambience lets it stay roosted.
     */
    public static boolean shouldBatStartleFromSound(
            boolean isResting, double soundSalience, boolean soundIsLoud) {
        return isResting && (soundIsLoud || soundSalience >= 2.2);
    }

    /**
     * Turtle terrestrial water-retreat step.
     *
     * <p>When hurt on land, crawl toward a nearby water tile instead of freezing.
     *
     * @return ground step XZ toward water, or zero
     */
    public static Vec3 computeTurtleWaterRetreatStep(
            double turtleX, double turtleZ,
            double waterX, double waterZ,
            boolean hurtOnLand) {
        if (!hurtOnLand) return Vec3.f_82478_;
        double dx = waterX - turtleX;
        double dz = waterZ - turtleZ;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < 0.001) return Vec3.f_82478_;
        return new Vec3((dx / dist) * 0.25, 0.0, (dz / dist) * 0.25);
    }

    /**
     * Dolphin follow-player bow-wave speed burst.
     *
     * <p>A small splash/jump impulse when swimming in the player's wake.
     *
     * @return impulse vector (vx, vy, vz)
     */
    public static Vec3 computeDolphinBowWaveImpulse(
            double playerVx, double playerVz, boolean playerSwimmingOrBoating, double dist) {
        if (!playerSwimmingOrBoating || dist < 1.8 || dist > 8.5) return Vec3.f_82478_;
        double pv = playerVx * playerVx + playerVz * playerVz;
        // This is squared player speed. Below 0.006 (about 0.077 blocks per tick) there is no wake
        // to ride. The impulse copies the player's velocity at 1.15×.
        if (pv <= 0.006) return Vec3.f_82478_;
        return new Vec3(playerVx * 1.15, 0.14, playerVz * 1.15);
    }

    /**
     * Pick-up priority for items a fox may carry in its mouth.
     *
     * <ul>
     *   <li>Totems win over everything, more so when danger is near</li>
     *   <li>Food ranks high only when the fox is hurt</li>
     *   <li>Dangerous items (hazard, attacker nearby) are rejected by caller</li>
     * </ul>
     *
     * @return integer priority, higher = more urgent
     */
    public static int evaluateFoxMouthItemPriority(
            boolean isTotem,
            boolean isWeapon,
            boolean isEdibleBerryOrFood,
            boolean foxHurt,
            boolean dangerNearby) {
        // Order matters. Hurt-food (90) sits above weapons (75) while normal food (40) sits below
        // them. A stack that is both edible and a weapon takes the food branch only while hurt.
        if (isTotem) return dangerNearby ? 120 : 100;
        if (isEdibleBerryOrFood && foxHurt) return 90;
        if (isWeapon) return 75;
        if (isEdibleBerryOrFood) return 40;
        return 10;
    }

    /**
     * True when the current mouth carry should be kept over the candidate ground stack (fox logic).
     */
    public static boolean shouldFoxKeepCurrentMouthItem(int currentPriority, int candidateGroundItemPriority) {
        // Ties keep the current item, so the fox does not swap back and forth between
        // equal-priority stacks.
        return currentPriority >= candidateGroundItemPriority;
    }

    /**
     * Allay pickup gate — delay pickup when the wanted item is near a threat or hazard.
     */
    public static boolean shouldAllayDelayUnsafePickup(
            boolean hasWantedItem, double distItemToThreat, double distItemToHazard) {
        // A threat within 5.5 or a hazard within 4.0 of the item delays pickup, both inclusive.
        return hasWantedItem && (distItemToThreat <= 5.5 || distItemToHazard <= 4.0);
    }

    /**
     * Dolphin item-fetch orientation toward a friendly player.
     *
     * @return true when the dolphin should face/approach the player to drop the item
     */
    public static boolean shouldDolphinOrientFetchToPlayer(
            boolean holdingItemInMouth, boolean inWater, boolean hasFriendlyPlayerNearby, double distToPlayer) {
        // The player must be between 1.5 and 10 blocks away, both inclusive.
        return holdingItemInMouth && inWater && hasFriendlyPlayerNearby
                && distToPlayer >= 1.5 && distToPlayer <= 10.0;
    }

    private static int classifyFoxStackPriority(ItemStack stack, boolean foxHurt, boolean dangerNearby) {
        // An empty stack scores 0, below every real item (minimum 10). Any ground stack therefore
        // beats an empty mouth.
        if (stack.m_41619_()) return 0;
        boolean totem = stack.m_150930_(Items.f_42747_);
        boolean weapon = stack.m_41720_() instanceof SwordItem
                || stack.m_41720_() instanceof AxeItem
                || stack.m_41720_() instanceof TridentItem;
        boolean edible = stack.m_41614_();
        return evaluateFoxMouthItemPriority(totem, weapon, edible, foxHurt, dangerNearby);
    }

    private static void tickFoxMouthItemIntelligence(MobBrain brain, Fox fox, boolean dangerNearby) {
        // "Hurt" means below 65% of max health. This is recomputed each call, so food priority can
        // switch between 40 and 90 as health changes.
        boolean foxHurt = fox.m_21223_() < fox.m_21233_() * 0.65f;
        ItemStack mouth = fox.m_21205_();
        int currentPri = classifyFoxStackPriority(mouth, foxHurt, dangerNearby);

        List<ItemEntity> items = fox.m_9236_().m_6443_(
                ItemEntity.class,
                fox.m_20191_().m_82377_(8.0, 3.0, 8.0),
                item -> item.m_6084_() && !item.m_32063_() && !item.m_32055_().m_41619_());

        ItemEntity bestUpgradeItem = null;
        int bestUpgradePri = currentPri;
        double bestUpgradeD2 = Double.MAX_VALUE;
        boolean lowerPriItemNear = false;

        for (int i = 0, n = items.size(); i < n; i++) {
            ItemEntity ie = items.get(i);
            ItemStack cand = ie.m_32055_();
            int candPri = classifyFoxStackPriority(cand, foxHurt, dangerNearby);
            double d2 = fox.m_20280_(ie);
            // This flag is set for any lower-priority stack within 3.5 blocks (d2 ≤ 12.25).
            if (candPri < currentPri && d2 <= 3.5 * 3.5) {
                lowerPriItemNear = true;
            }
            if (shouldFoxKeepCurrentMouthItem(currentPri, candPri)) continue;
            if (EquipmentScavenger.isItemInHazard(brain, ie)) continue;
            // bestUpgradePri starts at currentPri and kept items are skipped, so only strictly
            // higher priorities qualify. Among equal candidates the nearer one wins.
            if (candPri > bestUpgradePri || (candPri == bestUpgradePri && d2 < bestUpgradeD2)) {
                bestUpgradePri = candPri;
                bestUpgradeD2 = d2;
                bestUpgradeItem = ie;
            }
        }

        // Weapon/totem carry stops loot pickup of nearby low-priority stacks. The current path is
        // dropped only on the think that switches pickup off, so the fox can still chase or wander.
        if (currentPri >= 75 && lowerPriItemNear && bestUpgradeItem == null) {
            boolean wasPickingUp = fox.m_21531_();
            fox.m_21553_(false); // stop picking up loot
            if (wasPickingUp && !fox.m_21573_().m_26571_()) {
                fox.m_21573_().m_26573_();
            }
        } else if (!fox.m_21531_()) {
            // Reverses the call above on later ticks once the blocking conditions no longer hold.
            fox.m_21553_(true);
        }

        if (bestUpgradeItem != null) {
            double hdx = bestUpgradeItem.m_20185_() - fox.m_20185_();
            double hdz = bestUpgradeItem.m_20189_() - fox.m_20189_();
            double hDist = Math.sqrt(hdx * hdx + hdz * hdz);
            double vDist = Math.abs(bestUpgradeItem.m_20186_() - fox.m_20186_());
            // Swapping happens only within 1.75 blocks horizontally and 1.4 vertically. Otherwise
            // the fox paths to the item at speed 1.2.
            if (hDist <= 1.75 && vDist <= 1.4) {
                // The current mouth item is dropped as a copy before the slot is overwritten, so
                // the carried item is never lost in the swap.
                if (!mouth.m_41619_()) {
                    ItemEntity dropped = fox.m_19983_(mouth.m_41777_());
                    if (dropped != null) {
                        dropped.m_32010_(40);
                    }
                }
                ItemStack source = bestUpgradeItem.m_32055_();
                // Only one item of the ground stack moves into the mouth. The ground entity is
                // discarded only once its remaining stack tests empty.
                ItemStack taken = source.m_41620_(1);
                fox.m_8061_(EquipmentSlot.MAINHAND, taken);
                fox.m_21409_(EquipmentSlot.MAINHAND, 2.0f);
                fox.m_7938_(bestUpgradeItem, 1);
                if (source.m_41619_()) {
                    bestUpgradeItem.m_146870_();
                }
            } else {
                fox.m_21573_().m_5624_(bestUpgradeItem, 1.2);
            }
        }
    }

    // ------------------------------------------------------------------
    // Entry points
    // ------------------------------------------------------------------

    /** Combat/pursuit overlay for wildlife species. */
    public static void tickCombat(MobBrain brain, LivingEntity target, boolean los, long now) {
        Mob mob = brain.mob;
        if (!mob.m_6084_() || target == null) return;
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        double hDist = Math.sqrt(dx * dx + dz * dz);

        if (mob instanceof Wolf wolf) {
            if (wolf.m_21827_() || wolf.m_21825_()) return;
            // The distance checked is to the current target, not to brain.hazardPos. While the
            // hazard window is open, any target inside 6.5 triggers the retreat.
            if (wolf.m_21824_() && shouldTamedPetEvadeExplosion(
                    true, wolf.m_21827_(),
                    now < brain.hazardUntil || target instanceof Creeper,
                    hDist)) {
                // Step back away from the blast source.
                if (hDist > 0.001 && wolf.m_20096_() && now - brain.lastBackstepTick >= 16
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(wolf, (-dx / hDist) * 0.30, 0.10, (-dz / hDist) * 0.30);
                    brain.lastBackstepTick = now;
                }
                // Returns even when the backstep is on cooldown, so an evading wolf never starts a
                // flank move in the same tick.
                return;
            }
            // Pack flank when sharing the same target with nearby wolves.
            WILD_BUF.clear();
            brain.ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 12.0, WILD_BUF);
            int packSize = 0;
            int packIdx = 0;
            for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                MobBrain other = WILD_BUF.get(i);
                if (other.removed || !(other.mob instanceof Wolf w)) continue;
                // Only live wolves whose current target is this same entity count. The count
                // includes this wolf only if the grid query returns its own brain.
                if (!w.m_6084_() || w.m_5448_() != target) continue;
                // The slot is the count of pack wolves with a lower brain id. Every wolf that sees
                // the same set of pack members gets a distinct, stable slot without any
                // coordination.
                if (other.id < brain.id) packIdx++;
                packSize++;
            }
            WILD_BUF.clear();
            // Re-pathing happens only inside the 2.2–8 band. Closer than that, the normal melee
            // approach stays in control.
            if (packSize >= 2 && hDist >= 2.2 && hDist <= 8.0 && wolf.m_21573_().m_26571_()) {
                Vec3 flank = computeWolfPackFlankOffset(dx, dz, packIdx, packSize);
                if (flank.m_82556_() > 0.1) {
                    wolf.m_21573_().m_26519_(
                            target.m_20185_() + flank.f_82479_,
                            target.m_20186_(),
                            target.m_20189_() + flank.f_82481_,
                            1.18);
                }
            }
            return;
        }

        if (mob instanceof PolarBear bear) {
            // Shield juvenile polar bears near the fight.
            WILD_BUF.clear();
            brain.ai.grid.query(bear.m_20185_(), bear.m_20186_(), bear.m_20189_(), 12.0, WILD_BUF);
            for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                MobBrain other = WILD_BUF.get(i);
                // Only the first live cub found is shielded per tick. The loop breaks whether or
                // not an impulse was applied.
                if (other == brain || other.removed) continue;
                if (!(other.mob instanceof PolarBear cub)) continue;
                if (!cub.m_6162_() || !cub.m_6084_()) continue;
                Vec3 step = computePolarBearCubShieldStep(
                        bear.m_20185_(), bear.m_20189_(),
                        cub.m_20185_(), cub.m_20189_(),
                        target.m_20185_(), target.m_20189_());
                if (step.m_82556_() > 0.0001 && bear.m_20096_()
                        && now - brain.lastLungeTick >= 20 && brain.tryClaimImpulse(now)) {
                    Movement.impulse(bear, step.f_82479_, 0.08, step.f_82481_);
                    brain.lastLungeTick = now;
                }
                break;
            }
            WILD_BUF.clear();
            return;
        }

        if (mob instanceof Panda panda) {
            boolean hurtRecently = now - brain.lastHurtTick <= 30;
            int action = decidePandaGeneAction(
                    panda.m_5912_(),
                    panda.m_29162_(),
                    panda.m_29163_(),
                    panda.m_9236_().m_46470_(),
                    true,
                    hurtRecently);
            // The lunge needs line of sight, ground contact, a range of 1.8–5, and 28 ticks since
            // the last lunge.
            if (action == 1 && los && panda.m_20096_() && hDist >= 1.8 && hDist <= 5.0
                    && now - brain.lastLungeTick >= 28 && brain.tryClaimImpulse(now)) {
                Movement.impulse(panda, (dx / hDist) * 0.32, 0.10, (dz / hDist) * 0.32);
                brain.lastLungeTick = now;
            } else if (action == 3 && hurtRecently && !panda.m_29156_()) {
                panda.m_29222_(true);
            }
            return;
        }

        if (mob instanceof Bee bee) {
            Vec3 corkscrew = computeBeeSwarmCorkscrewOffset(now, brain.id, hDist);
            if (corkscrew.m_82556_() > 0.0001) {
                Vec3 dm = bee.m_20184_();
                // Only 35% of the offset is added to velocity, then it is clamped. There is no
                // cooldown or impulse claim, so this runs on every combat tick within 1.8–8
                // blocks.
                bee.m_20334_(
                        Mth.m_14008_(dm.f_82479_ + corkscrew.f_82479_ * 0.35, -0.35, 0.35),
                        Mth.m_14008_(dm.f_82480_ + corkscrew.f_82480_ * 0.35, -0.25, 0.25),
                        Mth.m_14008_(dm.f_82481_ + corkscrew.f_82481_ * 0.35, -0.35, 0.35));
            }
            return;
        }

        if (mob instanceof Llama llama) {
            // Maintain spit kiting band while grounded.
            if (los && llama.m_20096_() && now - brain.lastBackstepTick >= 22) {
                Vec3 kite = computeLlamaSpitKiteStep(
                        dx, dz, hDist, brain.circleDir);
                double kLen = Math.sqrt(
                        kite.f_82479_ * kite.f_82479_ + kite.f_82481_ * kite.f_82481_);
                // safeStep is checked with the unit direction, but the impulse uses the raw step
                // length of 0.16–0.29.
                if (kLen > 0.001 && Movement.safeStep(llama,
                        kite.f_82479_ / kLen, kite.f_82481_ / kLen)
                        && brain.tryClaimImpulse(now)) {
                    Movement.impulse(llama, kite.f_82479_, 0.08, kite.f_82481_);
                    brain.lastBackstepTick = now;
                    // Flipping circleDir after every applied step makes successive kite steps
                    // strafe on alternating sides.
                    brain.circleDir = -brain.circleDir;
                }
            }
            return;
        }

        if (mob instanceof Goat goat) {
            // Ledge-ram alignment: check for an empty block behind the target.
            if (los && goat.m_20096_() && hDist >= 3.5 && hDist <= 9.0
                    && now - brain.lastLungeTick >= 30 && hDist > 0.001) {
                double ux = dx / hDist;
                double uz = dz / hDist;
                // Probes the block one below the target's feet, two blocks past the target along
                // the goat-to-target line.
                WILD_CURSOR.m_122178_(
                        Mth.m_14107_(target.m_20185_() + ux * 2.0),
                        Mth.m_14107_(target.m_20186_() - 1.0),
                        Mth.m_14107_(target.m_20189_() + uz * 2.0));
                Level level = goat.m_9236_();
                if (level.m_8055_(WILD_CURSOR).m_60812_(level, WILD_CURSOR).m_83281_()) {
                    // The ledge point passed in is the probe point itself, 2 blocks from the
                    // target, so the helper's 0.5–10 ledge range always passes. The stage point
                    // ends up 4.5 blocks back on the goat's side.
                    Vec3 align = computeGoatCliffRamAlignStep(
                            goat.m_20185_(), goat.m_20189_(),
                            target.m_20185_(), target.m_20189_(),
                            target.m_20185_() + ux * 2.0, target.m_20189_() + uz * 2.0);
                    double aLen = Math.sqrt(align.f_82479_ * align.f_82479_ + align.f_82481_ * align.f_82481_);
                    if (aLen > 0.001 && Movement.safeStep(goat, align.f_82479_ / aLen, align.f_82481_ / aLen)
                            && brain.tryClaimImpulse(now)) {
                        Movement.impulse(goat, align.f_82479_, 0.08, align.f_82481_);
                        brain.lastLungeTick = now;
                    }
                }
            }
            return;
        }

        if (mob instanceof Fox fox) {
            tickFoxMouthItemIntelligence(brain, fox, true);
            if (los && fox.m_20096_() && hDist >= 2.0 && hDist < 4.5 && hDist > 0.001
                    && now - brain.lastLungeTick >= 30 && brain.tryClaimImpulse(now)) {
                Movement.impulse(fox, (dx / hDist) * 0.34, 0.28, (dz / hDist) * 0.34);
                brain.lastLungeTick = now;
            }
            return;
        }

        if (mob instanceof Axolotl axolotl && axolotl.m_20072_() && !axolotl.m_149175_()) {
            // The 1f floor keeps the ratio finite if max health reads zero.
            float hpRatio = axolotl.m_21223_() / Math.max(1f, axolotl.m_21233_());
            boolean hurtRecently = now - brain.lastHurtTick <= 25;
            // The bluff retreat has no tick cooldown of its own and does not stamp lastLungeTick.
            // It is limited only by the impulse claim.
            if (shouldAxolotlTacticalPlayDead(hpRatio, hurtRecently, 1) && hDist > 0.001
                    && brain.tryClaimImpulse(now)) {
                // Bluff: tiny retreat only (no lunge).
                Movement.impulse(axolotl, -dx / hDist * 0.24, -0.08, -dz / hDist * 0.24);
            } else if (los && hDist >= 2.0 && hDist <= 6.5
                    && now - brain.lastLungeTick >= 20 && brain.tryClaimImpulse(now)) {
                // Lateral strafe + forward skulk chase.
                double ux = dx / hDist;
                double uz = dz / hDist;
                // circleDir is used directly as a multiplier here. A value of zero removes the
                // lateral part, leaving only the 0.16 forward skulk.
                double lx = -uz * brain.circleDir;
                double lz = ux * brain.circleDir;
                Movement.impulse(axolotl,
                        ux * 0.16 + lx * 0.14,
                        0.0,
                        uz * 0.16 + lz * 0.14);
                brain.lastLungeTick = now;
                brain.circleDir = -brain.circleDir;
            }
            return;
        }

        if (mob instanceof Frog frog && target instanceof Slime slime && slime.m_33632_() <= 1) {
            Vec3 hop = computeFrogSlimeHuntHop(dx, dz, hDist, frog.m_20096_());
            if (hop.m_82556_() > 0.0001 && now - brain.lastLungeTick >= 24
                    && brain.tryClaimImpulse(now)) {
                Movement.impulse(frog, hop.f_82479_, hop.f_82480_, hop.f_82481_);
                brain.lastLungeTick = now;
            }
        }
    }

    /** Idle / aquatic / ambient overlay for wildlife species. */
    public static void tickIdle(MobBrain brain, long now) {
        Mob mob = brain.mob;
        if (!mob.m_6084_()) return;
        // "Recently hurt" means within 40 ticks of the brain's last hurt, or while the f_20916_
        // counter is still positive.
        boolean hurtRecently = mob.f_20916_ > 0 || now - brain.lastHurtTick <= 40;

        // --- Tamed pet explosion evade (all tamables) ---
        if (mob instanceof TamableAnimal pet && pet.m_21824_() && !pet.m_21827_() && !pet.m_21825_()) {
            if (now < brain.hazardUntil && brain.hazardPos != null) {
                double dist = Math.sqrt(pet.m_20238_(brain.hazardPos));
                // The distance is to hazardPos, so pets flee only within 6.5 blocks of it. The
                // flee target is 6 blocks further out along the radial line.
                if (shouldTamedPetEvadeExplosion(true, false, true, dist) && dist > 0.001) {
                    // Path radially away from the hazard.
                    double ax = (pet.m_20185_() - brain.hazardPos.f_82479_) / dist;
                    double az = (pet.m_20189_() - brain.hazardPos.f_82481_) / dist;
                    pet.m_21573_().m_26519_(
                            pet.m_20185_() + ax * 6.0, pet.m_20186_(), pet.m_20189_() + az * 6.0, 1.35);
                    // A fleeing pet skips every other idle behaviour this tick.
                    return;
                }
            }
            LivingEntity owner = pet.m_269323_();
            // --- Cat vs creeper intimidation ---
            if (pet instanceof Cat cat && owner != null && !cat.m_21825_() && !cat.m_21827_() && !cat.m_28164_()) {
                WILD_BUF.clear();
                // The query is centred on the owner with radius 9.5. The helper itself rejects
                // creepers more than 9 blocks from the owner.
                brain.ai.grid.query(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), 9.5, WILD_BUF);
                for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                    MobBrain other = WILD_BUF.get(i);
                    if (other.removed || !other.mob.m_6084_()) continue;
                    if (!(other.mob instanceof Creeper) && !(other.mob instanceof Phantom)) continue;
                    Vec3 step = computeCatCreeperIntimidationStep(
                            cat.m_20185_(), cat.m_20189_(),
                            owner.m_20185_(), owner.m_20189_(),
                            other.mob.m_20185_(), other.mob.m_20189_());
                    // The timestamp is set even though no impulse is applied here. This also holds
                    // back other behaviours that read lastBackstepTick.
                    brain.lastBackstepTick = now;
                    cat.m_20260_(true);
                    cat.m_20124_(Pose.CROUCHING);
                    cat.m_21563_().m_24960_(other.mob, 30f, 30f);
                    if (step.m_82556_() > 0.0001 && cat.m_21573_().m_26571_()) {
                        // The step is scaled by 8 into a path target, so a full 0.30 step aims 2.4
                        // blocks ahead.
                        cat.m_21573_().m_26519_(
                                cat.m_20185_() + step.f_82479_ * 8.0,
                                cat.m_20186_(),
                                cat.m_20189_() + step.f_82481_ * 8.0,
                                1.25);
                    }
                    // The first live creeper or phantom found decides the whole tick.
                    WILD_BUF.clear();
                    return;
                }
                WILD_BUF.clear();
                // Stand down when threat gone.
                if (cat.m_6047_()) {
                    cat.m_20260_(false);
                    cat.m_20124_(Pose.STANDING);
                }
            }
        }

        // --- Parrot hostile alert ---
        if (mob instanceof Parrot parrot && !parrot.m_20159_()) {
            WILD_BUF.clear();
            brain.ai.grid.query(parrot.m_20185_(), parrot.m_20186_(), parrot.m_20189_(), 16.0, WILD_BUF);
            Mob closestHostile = null;
            // Starting at 256 (16 squared) with a strict comparison means any chosen hostile is
            // under 16 blocks away.
            double bestD2 = 256.0;
            for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                MobBrain other = WILD_BUF.get(i);
                if (other.removed || !other.mob.m_6084_() || !other.profile.hostile) continue;
                double d2 = parrot.m_20280_(other.mob);
                if (d2 < bestD2) {
                    bestD2 = d2;
                    closestHostile = other.mob;
                }
            }
            WILD_BUF.clear();
            if (closestHostile != null && shouldParrotAlertOnThreat(false, Math.sqrt(bestD2), true)) {
                parrot.m_21563_().m_24960_(closestHostile, 35f, 35f);
                if (!parrot.m_21827_() && !parrot.m_21825_() && parrot.m_20096_()
                        && now - brain.lastBackstepTick >= 35) {
                    parrot.m_21569_().m_24901_();
                    brain.lastBackstepTick = now;
                }
            }
            // Parrots return here even without a threat, so they never reach the herd logic.
            return;
        }

        // --- Panda idle gene actions ---
        if (mob instanceof Panda panda) {
            int action = decidePandaGeneAction(
                    panda.m_5912_(),
                    panda.m_29162_(),
                    panda.m_29163_(),
                    panda.m_9236_().m_46470_(),
                    false,
                    hurtRecently);
            if (action == 2 && !panda.m_29150_()) {
                panda.m_29208_(true);
            } else if (action == 3 && hurtRecently && !panda.m_29156_()) {
                panda.m_29222_(true);
            } else if (action == 0 && panda.m_29150_() && !panda.m_29152_()) {
                panda.m_29208_(false);
            }
            return;
        }

        // --- Fox item intelligence (idle) ---
        if (mob instanceof Fox fox) {
            tickFoxMouthItemIntelligence(brain, fox, hurtRecently || now < brain.hazardUntil);
            return;
        }

        // --- Rabbit zigzag when recently hurt ---
        if (mob instanceof Rabbit rabbit && hurtRecently && rabbit.m_20096_()
                && now - brain.lastBackstepTick >= 10) {
            LivingEntity attacker = rabbit.m_21188_();
            // With no attacker the rabbit bounds along its look direction, zigzagging around it.
            double ax = attacker != null ? rabbit.m_20185_() - attacker.m_20185_() : rabbit.m_20154_().f_82479_;
            double az = attacker != null ? rabbit.m_20189_() - attacker.m_20189_() : rabbit.m_20154_().f_82481_;
            Vec3 bound = computeRabbitZigzagBoundImpulse(ax, az, now, brain.id);
            if (bound.m_82556_() > 0.0001 && brain.tryClaimImpulse(now)) {
                Movement.impulse(rabbit, bound.f_82479_, bound.f_82480_, bound.f_82481_);
                brain.lastBackstepTick = now;
            }
            return;
        }

        // --- Chicken flutter escape when blocked ---
        if (mob instanceof Chicken chicken && hurtRecently && chicken.f_19862_
                && chicken.m_20096_() && now - brain.lastBackstepTick >= 14) {
            Vec3 look = chicken.m_20154_();
            Vec3 flutter = computeChickenFlutterEscapeImpulse(
                    look.f_82479_, look.f_82481_, true, true);
            if (flutter.m_82556_() > 0.0001 && brain.tryClaimImpulse(now)) {
                Movement.impulse(chicken, flutter.f_82479_, flutter.f_82480_, flutter.f_82481_);
                brain.lastBackstepTick = now;
            }
            return;
        }

        // --- Strider lava pathing ---
        if (mob instanceof Strider strider && strider.m_33935_() && !strider.m_20160_()
                && strider.m_21573_().m_26571_()) {
            // Lightweight: path toward the first lava found in a small radius.
            Level level = strider.m_9236_();
            int bx = strider.m_146903_();
            int by = strider.m_146904_();
            int bz = strider.m_146907_();
            // Rings at radius 2, 4 and 6 sample a 3×3 grid at offsets -r, 0 and r one block below.
            // The centre column is rechecked on each ring.
            for (int r = 2; r <= 7; r += 2) {
                for (int dx = -r; dx <= r; dx += r) {
                    for (int dz = -r; dz <= r; dz += r) {
                        WILD_CURSOR.m_122178_(bx + dx, by - 1, bz + dz);
                        if (level.m_6425_(WILD_CURSOR).m_205070_(FluidTags.f_13132_)) {
                            strider.m_21573_().m_26519_(bx + dx + 0.5, by, bz + dz + 0.5, 1.15);
                            return;
                        }
                    }
                }
            }
            return;
        }

        // --- Aquatic group behaviors ---
        if (mob instanceof Squid squid && hurtRecently && squid.m_20072_()
                && now - brain.lastBackstepTick >= 16) {
            LivingEntity attacker = squid.m_21188_();
            double tx = attacker != null ? attacker.m_20185_()
                    : squid.m_20185_() - squid.m_20154_().f_82479_;
            double ty = attacker != null ? attacker.m_20186_() : squid.m_20186_();
            double tz = attacker != null ? attacker.m_20189_()
                    : squid.m_20189_() - squid.m_20154_().f_82481_;
            Vec3 jet = computeSquidJetEscapeVector(
                    squid.m_20185_(), squid.m_20186_(), squid.m_20189_(), tx, ty, tz, true);
            if (jet.m_82556_() > 0.0001 && brain.tryClaimImpulse(now)) {
                Movement.impulse(squid, jet.f_82479_, jet.f_82480_, jet.f_82481_);
                brain.lastBackstepTick = now;
            }
            return;
        }

        if (mob instanceof Pufferfish puffer && puffer.m_20072_()) {
            // Inflation stage vs nearest non-spectator, non-creative player.
            double bestDist = 99.0;
            Player closest = null;
            for (Player p : brain.ai.level.m_6907_()) {
                if (p.m_5833_() || p.m_7500_()) continue;
                double d = Math.sqrt(puffer.m_20280_(p));
                if (d < bestDist) {
                    bestDist = d;
                    closest = p;
                }
            }
            int stage = computePufferfishInflationStage(bestDist, hurtRecently);
            // Any applied push requires recent hurt, which also forces stage 2. Passing players
            // alone never move the pufferfish.
            if (stage >= 1 && hurtRecently && now - brain.lastBackstepTick >= 18
                    && brain.tryClaimImpulse(now)) {
                // Tiny push away from the threat.
                LivingEntity threat = puffer.m_21188_() != null
                        ? puffer.m_21188_() : closest;
                if (threat != null) {
                    double ax = puffer.m_20185_() - threat.m_20185_();
                    double az = puffer.m_20189_() - threat.m_20189_();
                    double aLen = Math.sqrt(ax * ax + az * az);
                    if (aLen > 0.001) {
                        Movement.impulse(puffer, (ax / aLen) * 0.16, 0.04, (az / aLen) * 0.16);
                        brain.lastBackstepTick = now;
                    }
                }
            }
            return;
        }

        if (mob instanceof AbstractFish fish && !(mob instanceof Pufferfish) && fish.m_20072_()) {
            // School split-and-reform when a diver nears.
            WILD_BUF.clear();
            brain.ai.grid.query(fish.m_20185_(), fish.m_20186_(), fish.m_20189_(), 7.0, WILD_BUF);
            double sumX = 0, sumZ = 0;
            int count = 0;
            for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                MobBrain other = WILD_BUF.get(i);
                if (other.removed) continue;
                if (other.mob.m_6095_() != fish.m_6095_() || !other.mob.m_6084_()) continue;
                sumX += other.mob.m_20185_();
                sumZ += other.mob.m_20189_();
                count++;
            }
            WILD_BUF.clear();
            if (count >= 2) {
                double cx = sumX / count;
                double cz = sumZ / count;
                // Only the nearest player within 4.5 blocks is considered. That player must also
                // be in water for the school to split.
                Player diver = brain.ai.level.m_45930_(fish, 4.5);
                boolean diverNear = diver != null && !diver.m_5833_() && diver.m_20072_();
                Vec3 evade = computeFishSchoolEvadeVector(
                        fish.m_20185_(), fish.m_20189_(), cx, cz,
                        diverNear, diverNear ? diver.m_20185_() : 0.0, diverNear ? diver.m_20189_() : 0.0);
                if (evade.m_82556_() > 0.0001
                        && (diverNear && now - brain.lastBackstepTick >= 14
                        || !diverNear && ((now + brain.id * 11L) & 15L) == 0L)) {
                    Vec3 dm = fish.m_20184_();
                    // The evade vector is added straight to velocity. Horizontal components are
                    // clamped to ±0.30, and vertical velocity is left unchanged.
                    fish.m_20334_(
                            Mth.m_14008_(dm.f_82479_ + evade.f_82479_, -0.30, 0.30),
                            dm.f_82480_,
                            Mth.m_14008_(dm.f_82481_ + evade.f_82481_, -0.30, 0.30));
                    brain.lastBackstepTick = now;
                }
            }
            return;
        }

        if (mob instanceof Dolphin dolphin && dolphin.m_20072_()) {
            // Follow nearby friendly player toward fetched items / bow wave.
            Player swimmer = brain.ai.level.m_45930_(dolphin, 10.0);
            // The dolphin is left alone when its current target is the nearby player.
            if (swimmer != null && !swimmer.m_5833_() && dolphin.m_5448_() != swimmer) {
                double dist = Math.sqrt(dolphin.m_20280_(swimmer));
                if (shouldDolphinOrientFetchToPlayer(
                        !dolphin.m_21205_().m_41619_(), true, true, dist)) {
                    dolphin.m_21563_().m_24960_(swimmer, 30f, 30f);
                    dolphin.m_146922_(dolphin.f_20885_);
                    dolphin.f_20883_ = dolphin.f_20885_;
                    if (dist > 3.0 && dolphin.m_21573_().m_26571_()) {
                        dolphin.m_21573_().m_5624_(swimmer, 1.15);
                    }
                } else if (dist <= 8.0 && (swimmer.m_6069_() || swimmer.m_20072_() || swimmer.m_20159_())) {
                    Vec3 sVel = swimmer.m_20184_();
                    Vec3 wave = computeDolphinBowWaveImpulse(
                            sVel.f_82479_, sVel.f_82481_,
                            true, dist);
                    if (wave.m_82556_() > 0.0001 && now - brain.lastBackstepTick >= 24
                            && brain.tryClaimImpulse(now)) {
                        Movement.impulse(dolphin, wave.f_82479_, wave.f_82480_, wave.f_82481_);
                        brain.lastBackstepTick = now;
                    }
                }
            }
            return;
        }

        if (mob instanceof Bat bat && bat.m_27452_()) {
            // Startle flap from loud sounds.
            if (brain.ai.sounds.latestTick() > brain.lastHeardTime) {
                brain.ai.sounds.loudest(brain.ai.level, bat.m_20185_(), bat.m_20188_(), bat.m_20189_(),
                        brain.lastHeardTime, 1.0, brain.id, brain.ai.heard);
                brain.lastHeardTime = brain.ai.sounds.latestTick();
                if (brain.ai.heard.found && shouldBatStartleFromSound(
                        true, brain.ai.heard.salience, brain.ai.heard.kind == SoundField.KIND_LOUD)) {
                    bat.m_27456_(false); // stop roosting -> flap away
                }
            }
            return;
        }

        // --- Passive herd behaviors ---
        if (mob instanceof Animal animal && !(mob instanceof Wolf) && !(mob instanceof Cat)
                && !(mob instanceof Fox) && !(mob instanceof Ocelot)) {
            if (animal.m_20160_() || animal.m_21523_() || animal.m_27593_()
                    || (animal instanceof TamableAnimal ta && (ta.m_21827_() || ta.m_21825_()))) {
                return;
            }
            // Turtle land retreat to water when hurt on dry ground.
            if (animal instanceof Turtle turtle && hurtRecently && !turtle.m_20072_()) {
                if (turtle.m_21573_().m_26571_()) {
                    Level level = turtle.m_9236_();
                    int bx = turtle.m_146903_();
                    int by = turtle.m_146904_();
                    int bz = turtle.m_146907_();
                    // Rings at radius 3 and 6, one block below. A match paths 5 blocks toward it
                    // (0.25 step × 20). Without a match, the turtle still returns and skips herd
                    // logic.
                    for (int r = 3; r <= 6; r += 3) {
                        for (int ox = -r; ox <= r; ox += r) {
                            for (int oz = -r; oz <= r; oz += r) {
                                WILD_CURSOR.m_122178_(bx + ox, by - 1, bz + oz);
                                if (level.m_6425_(WILD_CURSOR).m_205070_(FluidTags.f_13131_)) {
                                    Vec3 step = computeTurtleWaterRetreatStep(
                                            turtle.m_20185_(), turtle.m_20189_(),
                                            bx + ox + 0.5, bz + oz + 0.5, true);
                                    if (step.m_82556_() > 0.0001) {
                                        turtle.m_21573_().m_26519_(
                                                turtle.m_20185_() + step.f_82479_ * 20.0,
                                                by,
                                                turtle.m_20189_() + step.f_82481_ * 20.0,
                                                1.35);
                                    }
                                    return;
                                }
                            }
                        }
                    }
                }
                return;
            }

            // Same-species peer cohesion / stampede when inside a small herd.
            WILD_BUF.clear();
            brain.ai.grid.query(animal.m_20185_(), animal.m_20186_(), animal.m_20189_(), 14.0, WILD_BUF);
            double sumX = 0, sumZ = 0;
            int herdCount = 0;
            MobBrain hurtAlly = null;
            for (int i = 0, n = WILD_BUF.size(); i < n; i++) {
                MobBrain other = WILD_BUF.get(i);
                if (other.removed) continue;
                if (other.mob.m_6095_() != animal.m_6095_() || !other.mob.m_6084_()) continue;
                sumX += other.mob.m_20185_();
                sumZ += other.mob.m_20189_();
                herdCount++;
                // If several allies qualify, the last one found in the query becomes hurtAlly. An
                // ally only counts while its attacker is still set.
                if (now - other.lastHurtTick <= 50 && other.mob.m_21188_() != null) {
                    hurtAlly = other;
                }
            }
            WILD_BUF.clear();
            // Needs at least two live same-type brains, which may include this animal itself,
            // before a centroid is used.
            if (herdCount >= 2) {
                double cx = sumX / herdCount;
                double cz = sumZ / herdCount;
                boolean danger = hurtRecently || hurtAlly != null || now < brain.hazardUntil;
                // Defaults the danger point to the animal's own position. When danger is flagged
                // without an attacker or hazardPos, the helper's away vector falls back to +X.
                double dangerX = animal.m_20185_();
                double dangerZ = animal.m_20189_();
                if (animal.m_21188_() != null) {
                    LivingEntity src = animal.m_21188_();
                    dangerX = src.m_20185_();
                    dangerZ = src.m_20189_();
                } else if (hurtAlly != null && hurtAlly.mob.m_21188_() != null) {
                    LivingEntity src = hurtAlly.mob.m_21188_();
                    dangerX = src.m_20185_();
                    dangerZ = src.m_20189_();
                } else if (brain.hazardPos != null) {
                    dangerX = brain.hazardPos.f_82479_;
                    dangerZ = brain.hazardPos.f_82481_;
                }
                Vec3 vec = computeHerdStampedeAndCohesionVector(
                        animal.m_20185_(), animal.m_20189_(), cx, cz, danger, dangerX, dangerZ);
                if (vec.m_82556_() > 0.0001
                        && (danger || !animal.m_21573_().m_26572_() && ((now + brain.id * 13L) % 80L) < 12)) {
                    double speed = danger ? 1.35 : 1.0;
                    // The path target is the step scaled by 16. A stampede step of 0.30 aims 4.8
                    // blocks out, and a cohesion step of 0.14 aims 2.24 blocks out.
                    animal.m_21573_().m_26519_(
                            animal.m_20185_() + vec.f_82479_ * 16.0,
                            animal.m_20186_(),
                            animal.m_20189_() + vec.f_82481_ * 16.0,
                            speed);
                }
            }
        }
    }
}
