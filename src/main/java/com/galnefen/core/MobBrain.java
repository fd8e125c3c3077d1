/*
 * Holds the decision state for one mob and runs its think step. think returns a tick count (-1 for
 * a mob that should be dropped). It settles the target first, using the brain memory for piglins,
 * hoglins, zoglins and wardens, the nearest player for the dragon, or a rider's target. It then
 * updates the level of detail and may put the mob to sleep. Otherwise it refreshes hazards, style
 * and sun shelter, and then runs either combatThink or idleThink. Outside callers use investigate,
 * requestTarget, receiveAlert and suspect, which write fields that the next think reads. Two
 * static scratch objects are shared by every brain.
 */
package com.galnefen.core;

import com.galnefen.api.GalneFenEvent;
import com.galnefen.config.Cfg;
import com.galnefen.goal.GoalInjector;
import com.galnefen.memory.DangerField;
import com.galnefen.memory.MobMemory;
import com.galnefen.perception.SoundField;
import com.galnefen.perception.StealthCache;
import com.galnefen.species.BossAndWardenSpecialist;
import com.galnefen.species.CreeperSpecialist;
import com.galnefen.species.EliteSpecialist;
import com.galnefen.species.EquipmentScavenger;
import com.galnefen.species.GolemAndVillagerSpecialist;
import com.galnefen.species.IllagerSpecialist;
import com.galnefen.species.MobVisualAnimator;
import com.galnefen.species.SkeletonSpecialist;
import com.galnefen.species.SpiderSpecialist;
import com.galnefen.species.SwarmAndAerialSpecialist;
import com.galnefen.species.WildlifeAndAquaticSpecialist;
import com.galnefen.species.ZombieSpecialist;
import com.galnefen.squad.Squad;
import com.galnefen.tactics.TacticalPlanner;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;

/** 每个被接管的 Mob 的中枢。持久对象，由调度器推进。 */
public final class MobBrain {
    /**
     * Codes stored in investigateKind. hear lets a sound replace a non-sound investigation only
     * when the sound is loud. suspect refreshes an INV_SUSPECT investigation in place instead of
     * starting a new one.
     */
    public static final int INV_SOUND = 1;
    public static final int INV_ALERT = 2;
    public static final int INV_SEARCH = 3;
    public static final int INV_SUSPECT = 4;

    public final Mob mob;
    public final PathfinderMob pmob; // 非 PathfinderMob 时为 null
    public final MobProfile profile;
    /**
     * Entity id taken once at construction. It is the key for token requests and releases, and it
     * is passed to the sound and danger lookups as this brain's own id.
     */
    public final int id;
    /**
     * Per-level context. It supplies the level, the spatial grid, sounds, stealth info, tokens,
     * dangers, the scheduler and the dormant list used throughout.
     */
    public final LevelAI ai;

    /**
     * Set only by onRemoved. Grid scans in this class skip brains with this flag set.
     */
    public boolean removed;
    public int attackPriority = -1;
    public boolean hasMeleeGoal;
    public boolean innateRanged;
    public boolean injected;
    /**
     * think runs GoalInjector.rescan once now reaches this tick and then moves it 100 ticks ahead.
     */
    public long nextGoalRescan;
    /**
     * urgent compares this with now + 1 to decide whether to reschedule.
     */
    public long nextThink;

    /**
     * Recomputed by updateLod on every think that passes the dead/removed and m_21525_ early
     * returns.
     */
    public LodTier lod = LodTier.ACTIVE;
    /**
     * Squared distance to the closest player counted by updateLod. It stays Double.MAX_VALUE when
     * no player is counted.
     */
    public double nearestPlayerSqr = Double.MAX_VALUE;

    // 休眠状态
    public boolean dormant;
    /**
     * Read by applyDormantFlags to open or close the LOOK/MOVE/TARGET flags. enterDormancy always
     * starts it false.
     */
    boolean dormantOpen;
    /**
     * Set 12 to 19 ticks ahead when dormancy begins.
     */
    long dormantPhaseEnd;
    /**
     * Records whether the far-distance path-node multiplier is applied. applyNodeBudget touches
     * navigation only when the wanted state changes, and onRemoved uses this flag to restore the
     * default.
     */
    private boolean nodesReduced;

    // 警觉度
    public float awareness;
    public int awarenessTargetId = -1;
    public long awarenessTick;
    /**
     * Together with suspectLookId, this keeps the head turned to a suspected entity. suspect sets
     * it 24 ticks ahead, and idleThink clears the id once it expires or the entity is gone.
     */
    public long suspectLookUntil;
    public int suspectLookId = -1;
    /**
     * allowTarget sets this pair. The spider provocation check in isActivelyHostile also treats
     * now <= bypassUntil as provoked.
     */
    public int bypassAwarenessId = -1;
    public long bypassUntil;
    /**
     * Sound-field tick already consumed. hear and combatThink both pass it as the lower bound and
     * then advance it to latestTick, so each batch of sounds is weighed at most once.
     */
    private long lastHeardTick;
    public int lastHeardCauseId = -1;
    /**
     * The far-past start value makes any "recently heard" comparison false until a caused sound
     * arrives.
     */
    public long lastHeardTime = -100000L;

    // 调查
    public Vec3 investigatePos;
    public long investigateUntil;
    public int investigateKind;
    /**
     * A new sound must reach 1.25 times this value to replace the current investigation.
     */
    public double investigateSalience;
    /**
     * Goes up on every investigate call, but not on the in-place refresh that suspect does for an
     * INV_SUSPECT investigation.
     */
    public int investigateSerial;
    public int investigateLookId = -1;
    public boolean investigateMuffled;

    // 威胁记忆
    public final MobMemory memory = new MobMemory();

    // 战斗状态
    public CombatStyle style = CombatStyle.NONE;
    /**
     * Change it through setTactic so that cooldowns, token release and flank cleanup happen.
     * onRemoved is the only direct write in this class.
     */
    public Tactic tactic = Tactic.IDLE;
    public long tacticSince;
    /**
     * hasToken and tokenTargetId are set together by requestToken and cleared together by
     * releaseToken.
     */
    public boolean hasToken;
    public int tokenTargetId = -1;
    public long forceEngageUntil;
    public long moraleBreakUntil;
    public long retreatCooldownUntil;
    public long flankCooldownUntil;
    public long kiteCooldownUntil;
    public long repositionCooldownUntil;
    public long punishUntil;
    public long lastLungeTick;
    public long lastBackstepTick;
    public long pillarStandoffUntil;
    public long pillarCalloutUntil;
    public long pillarOverwatchUntil;
    public long suppressCreeperSwellUntil;
    public long forceBreachSwellUntil;
    /**
     * -1 while the target is visible. Otherwise it holds the tick sight was lost, and combatThink
     * uses it to limit interception looks to 60 ticks.
     */
    public long noLosSince = -1;
    /**
     * Point to chase while the target is unseen. It comes from a heard sound, or else from
     * memory.predictedLostPosition. It is cleared on sight, on a target change, after 60 ticks
     * blind, and on target loss.
     */
    public Vec3 interceptPos;
    /**
     * zigzag's private rhythm: the earliest tick for the next sidestep and which side comes next.
     */
    private long nextZigzag;
    private boolean zigLeft;
    public Vec3 flankPoint;
    public boolean shieldFlank;
    public boolean flankFailed;
    public int circleDir = 1;
    /**
     * Target id seen by the last combatThink, or -1. think calls onTargetLost once when this is
     * set but no target remains, and onTargetLost resets it so the call does not repeat.
     */
    private int lastTargetId = -1;
    /**
     * Tick of the last retreat regeneration, which limits healing to one point per 40 ticks.
     */
    private long lastRegenTick;

    // 编队
    public Squad squad;
    /**
     * Passed to memory.sectorSearchOffset, so that squad members fan out over different sectors
     * when searching.
     */
    public int squadIndex;
    /**
     * receiveAlert only pushes this to at least 60 ticks ahead and never shortens it.
     */
    public long alertCooldownUntil;

    /**
     * Set for 40 ticks by requestTarget. While set it blocks hear in idleThink and blocks sleep,
     * and needsWake treats it as a reason to wake. combatThink clears it once a target is being
     * fought.
     */
    public int pendingTargetId = -1;
    public long pendingUntil;

    // 危险与日照规避（scanHazards / updateShelter 每次 think 刷新）
    public Vec3 hazardPos;
    public float hazardRadius;
    /**
     * setHazard sets this 15 ticks ahead, so a hazard lapses unless scanHazards keeps finding it.
     */
    public long hazardUntil;
    /**
     * True when updateShelter chose a water run or a SEEK or LURK sun policy. While true,
     * tryClaimImpulse refuses, and scavenging, specialist combat ticks and intercept pathing are
     * skipped.
     */
    public boolean needsShelter;
    public boolean needsWaterExtinguish;
    /** 本次 think 是否处于日光直射（潮湿时不算）。 */
    public boolean inDaylightExposure;
    /**
     * True only for a sun-sensitive undead with an empty head slot, in daytime, and not wet.
     */
    public boolean sunDanger;
    public boolean sunLurk;
    /**
     * A SUN_COMMIT decision holds this window open for 100 ticks. Leaving commit early zeroes it
     * and starts the 60-tick sunLurkLockUntil, during which decideSunPolicy will not allow a
     * strike.
     */
    public long sunCommitUntil;
    public long sunLurkLockUntil;
    public long nextShadeShotTick;
    /**
     * Mirrors the value last passed to the ground navigation, so that applyAvoidSun sets it only
     * on a change.
     */
    private boolean avoidSunApplied;

    public long dodgeCooldownUntil;
    /**
     * The far-past start value makes the "hurt within N ticks" checks in think, isActivelyHostile,
     * combatThink and canSleep false for a fresh brain.
     */
    public long lastHurtTick = -100000L;
    /**
     * tryClaimImpulse stores the tick here, which limits the brain to one movement impulse per
     * tick.
     */
    public long lastImpulseTick = -100L;
    public long lastFriendlyFireCheckTick = -1L;
    public boolean lastFriendlyFireBlocked;
    public long lastClearanceCheckTick = -1L;
    public double lastClearanceValue;

    public boolean mainHandScavenged;
    public boolean offHandScavenged;
    public long lastHandSwapTick = -100L;
    public long nextScavengeScanTick;
    /**
     * While this is not -1, think returns 2 after idle processing, so scavenging runs almost every
     * tick.
     */
    public int scavengeItemId = -1;

    /**
     * Values returned by decideSunPolicy and mapped onto the shelter, lurk and commit state in
     * updateShelter.
     */
    public static final int SUN_NONE = 0;
    public static final int SUN_SEEK = 1;
    public static final int SUN_LURK = 2;
    public static final int SUN_COMMIT = 3;

    /**
     * Package-private. pmob is cast once here and is null for mobs that are not PathfinderMob.
     */
    MobBrain(Mob mob, MobProfile profile, LevelAI ai) {
        this.mob = mob;
        this.pmob = mob instanceof PathfinderMob p ? p : null;
        this.profile = profile;
        this.id = mob.m_19879_();
        this.ai = ai;
    }

    /**
     * Returns the tick delay before the next call. The values are: -1 when the mob fails m_6084_
     * or passes m_213877_; 40 when m_21525_ is true; DORMANT idleInterval plus 0 to 9 while
     * asleep; combatInterval in combat; the adaptive passive interval plus 0 to 3 for passive
     * profiles; 2 while scavenging; at least 4 (half the idle interval) while investigating;
     * otherwise the idle interval plus 0 to 3.
     */
    int think(long now) {
        if (!mob.m_6084_() || mob.m_213877_()) return -1;
        // Under m_21525_ the brain only wakes, if it was dormant, and backs off 40 ticks. Targets,
        // LOD and memory are left untouched.
        if (mob.m_21525_()) {
            if (dormant) wake();
            return 40;
        }

        updateLod();

        LivingEntity target = mob.m_5448_();
        if (!AIUtil.validTarget(target)) target = null;

        // For these mobs the brain memory f_26372_ decides the target. The goal target is cleared
        // while isMobBusyWithBrainState holds, and is otherwise synced to a valid brain target or
        // cleared.
        if (mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin) {
            if (isMobBusyWithBrainState(mob)) {
                mob.m_6710_(null);
                target = null;
            } else {
                LivingEntity brainTarget = mob.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
                if (AIUtil.validTarget(brainTarget)) {
                    // A piglin drops a player for whom PiglinAi.m_34808_ is true, provided memory
                    // holds no threat from that player and the brain lacks f_26334_.
                    if (mob instanceof Piglin && brainTarget instanceof Player pl && PiglinAi.m_34808_(pl)
                            && memory.threatOf(pl.m_19879_()) <= 0f && !mob.m_6274_().m_21874_(MemoryModuleType.f_26334_)) {
                        mob.m_6710_(null);
                        target = null;
                    } else {
                        target = brainTarget;
                        if (mob.m_5448_() != brainTarget) mob.m_6710_(brainTarget);
                    }
                } else {
                    mob.m_6710_(null);
                    target = null;
                }
            }
        } else if (mob instanceof Warden warden) {
            if (isMobBusyWithBrainState(warden)) {
                warden.m_6710_(null);
                target = null;
            } else {
                LivingEntity brainTarget = warden.m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
                if (AIUtil.validTarget(brainTarget)) {
                    target = brainTarget;
                } else {
                    warden.m_6710_(null);
                    target = null;
                }
            }
        } else if (target == null && mob instanceof EnderDragon dragon) {
            double bestD2 = 150.0 * 150.0;
            for (ServerPlayer sp : ai.level.m_6907_()) {
                if (!AIUtil.validTarget(sp)) continue;
                double d2 = dragon.m_20280_(sp);
                if (d2 < bestD2) {
                    bestD2 = d2;
                    target = sp;
                }
            }
        }

        // A mob carrying a Mob passenger adopts that passenger's valid target. It also opens a
        // 40-tick awareness bypass for it.
        if (target == null && mob.m_20160_() && mob.m_146895_() instanceof Mob rider) {
            LivingEntity riderTarget = rider.m_5448_();
            if (AIUtil.validTarget(riderTarget)) {
                allowTarget(riderTarget, now, 40);
                mob.m_6710_(riderTarget);
                target = riderTarget;
            }
        }

        // Sleep needs no target, DORMANT LOD and canSleep. enterDormancy runs only on the first
        // such think; later ones just keep returning the long interval.
        if (target == null && lod == LodTier.DORMANT && canSleep(now)) {
            if (!dormant) enterDormancy(now);
            return LodTier.DORMANT.idleInterval + mob.m_217043_().m_188503_(10);
        }
        // Any think that does not sleep ends dormancy, so a player coming near or a target
        // appearing restores the goal flags.
        if (dormant) wake();

        // scanHazards must run before style, shelter and combat, because hazardUntil gates
        // impulses, scavenging and specialist ticks later in this call.
        applyNodeBudget();
        memory.decay(now);
        scanHazards(now);

        if (now >= nextGoalRescan) {
            GoalInjector.rescan(this);
            nextGoalRescan = now + 100L;
        }

        // Style is computed before updateShelter because the sun policy branches on ranged style.
        style = computeStyle();
        updateShelter(target, now);

        if (target != null) {
            combatThink(target, now);
            return combatInterval();
        }

        if (lastTargetId != -1) onTargetLost(now);

        idleThink(now);
        // A passive mob thinks every 4 ticks near danger: an active hazard, f_20916_ above 0, or a
        // hurt within 40 ticks. Otherwise it slows down in crowds of its own type within 10
        // blocks.
        if (profile.passive) {
            boolean dangerNear = now < hazardUntil || mob.f_20916_ > 0 || (now - lastHurtTick <= 40L);
            int sameCount = 0;
            if (!dangerNear) {
                // BRAIN_BUF is shared static scratch, so it is cleared before the query and again
                // after the loop.
                BRAIN_BUF.clear();
                ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 10.0, BRAIN_BUF);
                for (int i = 0, n = BRAIN_BUF.size(); i < n; i++) {
                    MobBrain other = BRAIN_BUF.get(i);
                    if (!other.removed && other.mob.m_6095_() == mob.m_6095_()) sameCount++;
                }
                BRAIN_BUF.clear();
            }
            return computeAdaptivePassiveIdleInterval(lod.idleInterval, sameCount, dangerNear)
                    + mob.m_217043_().m_188503_(4);
        }
        if (scavengeItemId != -1) return 2;
        return investigatePos != null ? Math.max(4, lod.idleInterval / 2)
                : lod.idleInterval + mob.m_217043_().m_188503_(4);
    }

    /**
     * Danger forces 4 ticks. Otherwise each same-species neighbour beyond two adds 2 ticks, capped
     * at 24, with a floor of 10. Example: base 20 with 7 neighbours gives extra min(24, 5*2) = 10,
     * so 30. Base 20 with 20 neighbours caps at 44. Base 4 alone gives 10.
     */
    public static int computeAdaptivePassiveIdleInterval(int baseInterval, int nearbySameSpeciesCount, boolean dangerOrThreatNearby) {
        if (dangerOrThreatNearby) return 4;
        int extra = Math.min(24, Math.max(0, nearbySameSpeciesCount - 2) * 2);
        return Math.max(10, baseInterval + extra);
    }

    /**
     * Finds the squared distance to the nearest player, skipping those where m_5833_ is true. It
     * then sorts the mob into a tier by the Cfg thresholds, checked in increasing order. With no
     * counted players, best stays MAX_VALUE and the tier is DORMANT.
     */
    private void updateLod() {
        double best = Double.MAX_VALUE;
        for (ServerPlayer p : ai.level.m_6907_()) {
            if (p.m_5833_()) continue;
            double d = mob.m_20280_(p);
            if (d < best) best = d;
        }
        nearestPlayerSqr = best;
        lod = best < Cfg.lodActiveSqr ? LodTier.ACTIVE
                : best < Cfg.lodNearSqr ? LodTier.NEAR
                : best < Cfg.lodDormantSqr ? LodTier.FAR
                : LodTier.DORMANT;
    }

    /**
     * ACTIVE gives 4 ticks, or 3 for explosive style; NEAR gives 6; FAR and DORMANT give 10. A
     * 1-in-3 roll adds one tick to spread brains apart. Example: an active creeper thinks every 3
     * or 4 ticks.
     */
    private int combatInterval() {
        int base = switch (lod) {
            case ACTIVE -> style == CombatStyle.EXPLOSIVE ? 3 : 4;
            case NEAR -> 6;
            default -> 10;
        };
        return base + (mob.m_217043_().m_188503_(3) == 0 ? 1 : 0);
    }

    /**
     * Node reduction applies only when the multiplier is below 0.999 and the mob is FAR or
     * DORMANT. Navigation is called only when that wanted state differs from nodesReduced.
     */
    private void applyNodeBudget() {
        boolean reduce = Cfg.farPathNodeMult < 0.999f
                && (lod == LodTier.FAR || lod == LodTier.DORMANT);
        if (reduce != nodesReduced) {
            if (reduce) mob.m_21573_().m_26529_(Cfg.farPathNodeMult);
            else mob.m_21573_().m_26566_();
            nodesReduced = reduce;
        }
    }

    /**
     * Order decides ties. Creepers come first; drowned depend on holding a trident; then innate or
     * listed ranged types; then RangedAttackMob with a ranged weapon in hand; then melee signals.
     * A skeleton that is not innateRanged and holds no ranged weapon falls through to MELEE.
     */
    public CombatStyle computeStyle() {
        if (mob instanceof Creeper) return CombatStyle.EXPLOSIVE;
        if (mob instanceof Drowned d) {
            boolean hasTrident = d.m_21205_().m_41720_() instanceof TridentItem || d.m_21206_().m_41720_() instanceof TridentItem;
            if (!hasTrident) return CombatStyle.MELEE;
            if (d.m_20069_()) {
                LivingEntity t = d.m_5448_();
                // A trident drowned in water turns melee when ZombieSpecialist judges the target's
                // water state and distance suitable.
                if (t != null && ZombieSpecialist.shouldDrownedSwitchToUnderwaterMelee(true, true, true, t.m_20069_(), Math.sqrt(d.m_20280_(t)))) {
                    return CombatStyle.MELEE;
                }
            }
            return CombatStyle.RANGED;
        }
        if (innateRanged || mob instanceof SpellcasterIllager || mob instanceof Blaze
                || mob instanceof Ghast || mob instanceof Guardian || mob instanceof Shulker) {
            return CombatStyle.RANGED;
        }
        if (mob instanceof RangedAttackMob && EquipmentScavenger.isActivelyHoldingRangedWeapon(mob)) return CombatStyle.RANGED;
        if (hasMeleeGoal || EquipmentScavenger.isMeleeWeapon(mob.m_21205_()) || mob instanceof AbstractSkeleton
                || mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin
                || mob instanceof Warden || mob instanceof Slime || mob instanceof Phantom
                || mob instanceof Vex || mob instanceof EnderDragon) {
            return CombatStyle.MELEE;
        }
        return CombatStyle.NONE;
    }

    /**
     * Grants at most one impulse per tick, and none while sheltering, inside a hazard window or
     * retreating. Lunge and zigzag both go through this, so they cannot stack in one tick.
     */
    public boolean tryClaimImpulse(long now) {
        if (now != lastImpulseTick && !needsShelter && now >= hazardUntil && tactic != Tactic.RETREAT) {
            lastImpulseTick = now;
            return true;
        }
        return false;
    }

    /**
     * Neutral only at a light value of at least 0.5, with no target and no provocation.
     */
    public static boolean isSpiderDaytimeNeutral(boolean isSpider, float lightMagicValue, boolean hasTarget, boolean recentlyHurtOrPackAlerted) {
        return isSpider && lightMagicValue >= 0.5f && !hasTarget && !recentlyHurtOrPackAlerted;
    }

    private static float getSpiderLightValue(Mob mob) {
        return mob.m_213856_();
    }

    /**
     * Only a gold-pacifiable piglin can be non-hostile. It counts as hostile once it has a goal
     * target or either brain memory.
     */
    public static boolean isBrainMobHostile(
            boolean isGoldPacifiablePiglin,
            boolean hasTarget,
            boolean hasBrainAttackTarget,
            boolean hasBrainAngryAt) {
        if (!isGoldPacifiablePiglin) return true;
        return hasTarget || hasBrainAttackTarget || hasBrainAngryAt;
    }

    public static boolean isBrainMobBusyOrPacified(
            boolean hasAvoidTarget,
            boolean hasAdmiringItem,
            boolean holdingGoldOffhand) {
        return hasAvoidTarget || hasAdmiringItem || holdingGoldOffhand;
    }

    /**
     * Per-type brain checks; every other type returns false. A hoglin counts as busy when m_34552_
     * is false, and a warden in any pose other than STANDING.
     */
    public static boolean isMobBusyWithBrainState(Mob mob) {
        if (mob instanceof Piglin p) return p.m_34666_()
                || p.m_6162_()
                || isBrainMobBusyOrPacified(p.m_6274_().m_21874_(MemoryModuleType.f_26383_),
                        p.m_6274_().m_21874_(MemoryModuleType.f_26336_),
                        p.m_21206_().m_150930_(Items.f_42417_));
        if (mob instanceof PiglinBrute pb) return pb.m_34666_();
        if (mob instanceof Hoglin h) return h.m_34554_()
                || !h.m_34552_()
                || h.m_6274_().m_21874_(MemoryModuleType.f_26383_);
        if (mob instanceof Warden w) return w.m_20089_() != Pose.STANDING
                || w.m_6274_().m_21874_(MemoryModuleType.f_217777_)
                || w.m_6274_().m_21874_(MemoryModuleType.f_217786_)
                || w.m_6274_().m_21874_(MemoryModuleType.f_217769_);
        return false;
    }

    /**
     * A non-hostile profile is never active. NeutralMob needs m_21660_ or a target. A spider
     * counts as provoked by m_21188_, a hurt within 200 ticks, the bypass window or m_20160_, and
     * is otherwise neutral in light of 0.5 or more. All other hostile mobs are always active.
     */
    public boolean isActivelyHostile() {
        if (!profile.hostile) return false;
        if (mob instanceof NeutralMob nm) {
            return nm.m_21660_() || mob.m_5448_() != null;
        }
        if (mob instanceof Piglin p) {
            return isBrainMobHostile(true, p.m_5448_() != null,
                    p.m_6274_().m_21874_(MemoryModuleType.f_26372_),
                    p.m_6274_().m_21874_(MemoryModuleType.f_26334_));
        }
        if (mob instanceof Spider) {
            long now = ai.level.m_46467_();
            boolean provoked = mob.m_21188_() != null
                    || now - lastHurtTick < 200L
                    || now <= bypassUntil
                    || mob.m_20160_();
            return !isSpiderDaytimeNeutral(true, getSpiderLightValue(mob),
                    mob.m_5448_() != null, provoked);
        }
        return true;
    }

    /**
     * Null-safe. Requires MobType f_21641_, m_5825_ false, none of the listed types, and no
     * f_19607_ effect.
     */
    public static boolean isSunSensitiveUndead(Mob mob) {
        return mob != null
                && mob.m_6336_() == MobType.f_21641_
                && !mob.m_5825_()
                && !(mob instanceof Husk)
                && !(mob instanceof ZombifiedPiglin)
                && !(mob instanceof Zoglin)
                && !(mob instanceof WitherSkeleton)
                && !(mob instanceof Phantom)
                && !(mob instanceof WitherBoss)
                && !mob.m_21023_(MobEffects.f_19607_);
    }

    public static boolean shouldExtinguishFireInWater(
            boolean onFire,
            boolean fireImmune,
            boolean hasFireResistance,
            boolean sensitiveToWater) {
        // Water helps only a burning mob that is not fire-immune, lacks fire resistance and is not
        // water-sensitive.
        return onFire && !fireImmune && !hasFireResistance && !sensitiveToWater;
    }

    public static boolean needsFireExtinguish(Mob mob) {
        return mob != null && shouldExtinguishFireInWater(mob.m_6060_(), mob.m_5825_(),
                mob.m_21023_(MobEffects.f_19607_), mob.m_6126_());
    }

    /**
     * Distances are squared: 16 means 4 blocks and 49 means 7 blocks. Extinguishing wins when
     * there is no target or the target is beyond 4 blocks. Otherwise sun danger alone sends a
     * targetless mob under cover in exposure or sky light above 11, and a fighting mob only when
     * exposed or burning with the target beyond 7 blocks.
     */
    public static boolean evaluateNeedsShelter(boolean sunShelterCfg, boolean sunDanger,
                                               boolean inDaylightExposure, int skyLight,
                                               boolean needsWaterExtinguish, boolean onFire,
                                               boolean hasTarget, double distToTargetSqr) {
        if (!sunShelterCfg) return false;
        if (needsWaterExtinguish && (!hasTarget || distToTargetSqr > 16.0)) return true;
        if (!sunDanger) return false;
        if (!hasTarget) return inDaylightExposure || skyLight > 11;
        return (inDaylightExposure || onFire) && distToTargetSqr > 49.0;
    }

    /**
     * Example for melee, not committed, not lurk-locked: at 8 blocks in sun with a shaded target,
     * canStrike is false and the target is not in sun within 10, so SUN_NONE. At 4 blocks in sun,
     * canStrike gives SUN_COMMIT. A ranged mob in shade with line of sight gets SUN_LURK. Anything
     * within 2.5 blocks always commits.
     */
    public static int decideSunPolicy(boolean sunDanger, boolean selfInSun, int skyLight,
                                      boolean hasTarget, double dist, boolean targetInSun,
                                      boolean ranged, boolean hasLos, boolean committed,
                                      boolean lurkLocked) {
        if (!sunDanger) return SUN_NONE;
        if (!hasTarget) return (selfInSun || skyLight > 11) ? SUN_SEEK : SUN_NONE;
        if (dist <= 2.5) return SUN_COMMIT;
        if (ranged) {
            if (selfInSun) return SUN_SEEK;
            return (targetInSun || hasLos) ? SUN_LURK : SUN_NONE;
        }
        if (committed && dist <= 10.0) return SUN_COMMIT;
        boolean canStrike = !lurkLocked && dist <= 5.0;
        if (selfInSun) {
            if (canStrike) return SUN_COMMIT;
            return (!targetInSun && dist <= 10.0) ? SUN_NONE : SUN_SEEK;
        }
        if (!targetInSun) return SUN_NONE;
        return canStrike ? SUN_COMMIT : SUN_LURK;
    }

    /**
     * Squared limits of 12.25 and 144 mean 3.5 and 12 blocks. Sneaking or invisible targets bypass
     * only inside 3.5 blocks. Others bypass inside the field-of-view cosine or within 12 blocks.
     */
    public static boolean shouldBypassAwarenessDelay(boolean targetSneaking, boolean targetInvisible,
                                                     double distSqr, double mobFacingCos,
                                                     double fovCos) {
        if (distSqr < 12.25) return true;
        if (targetSneaking || targetInvisible) return false;
        return mobFacingCos >= fovCos || distSqr < 144.0;
    }

    /**
     * Without a target or a fire to put out, sun work runs only at ACTIVE or NEAR.
     */
    public static boolean shouldAllowDaylightShelterForLod(LodTier lod, boolean hasTarget, boolean needsWaterExtinguish) {
        if (!hasTarget && !needsWaterExtinguish) {
            return lod == LodTier.ACTIVE || lod == LodTier.NEAR;
        }
        return true;
    }

    /**
     * Runs in order: early exits, a reset on target change, sight or hearing updates, full
     * awareness, threat switching, scavenging, the tactical planner, the species specialist,
     * visuals, interception pathing, lunge, zigzag and retreat regeneration. Later steps read
     * tactic and tokens set by earlier ones.
     */
    private void combatThink(LivingEntity target, long now) {
        // && binds tighter than ||, so this is (witch targeting a raider) or a busy brain mob.
        if (mob instanceof Witch && target instanceof Raider || isMobBusyWithBrainState(mob)) return;
        // A daytime-neutral spider that is unmounted and not recently hurt or bypassed drops its
        // target on a 1-in-25 roll per combat think.
        if (mob instanceof Spider && !mob.m_20160_() && now - lastHurtTick > 100L && now > bypassUntil
                && isSpiderDaytimeNeutral(true, getSpiderLightValue(mob), false, false)
                && mob.m_217043_().m_188503_(25) == 0) {
            mob.m_6710_(null);
            return;
        }
        int tid = target.m_19879_();
        // A new target invalidates the token and the interception state that belonged to the old
        // one.
        if (tid != lastTargetId) {
            releaseToken();
            lastTargetId = tid;
            noLosSince = -1;
            interceptPos = null;
            flankFailed = false;
        }
        pendingTargetId = -1;
        suspectLookId = -1;

        // Players use stealth-cache velocity and acceleration. Other entities give their movement
        // vector, with acceleration left at zero.
        boolean los = mob.m_21574_().m_148306_(target);
        if (los) {
            double vx, vz, ax = 0, az = 0;
            StealthCache.Info info = target instanceof Player ? ai.stealth.get(tid) : null;
            if (info != null) {
                vx = info.vx;
                vz = info.vz;
                ax = info.ax;
                az = info.az;
            } else {
                Vec3 dm = target.m_20184_();
                vx = dm.f_82479_;
                vz = dm.f_82481_;
            }
            memory.observe(target, now, vx, vz, ax, az);
            noLosSince = -1;
            interceptPos = null;
        } else {
            if (noLosSince < 0) noLosSince = now;
            // While blind, only sounds of salience 1.2 or more count, and they must be caused by
            // the target or be loud. Memory's last position is moved only when memory tracks this
            // same target.
            if (Cfg.hearing && ai.sounds.latestTick() > lastHeardTick) {
                ai.sounds.loudest(ai.level, mob.m_20185_(), mob.m_20188_(), mob.m_20189_(),
                        lastHeardTick, profile.hearing * Cfg.hearingMult * ai.weatherHearing, id, ai.heard);
                lastHeardTick = ai.sounds.latestTick();
                if (ai.heard.found && ai.heard.salience >= 1.2
                        && (ai.heard.causeId == tid || ai.heard.kind == SoundField.KIND_LOUD)) {
                    if (memory.targetId == tid) {
                        memory.lastX = ai.heard.x;
                        memory.lastY = ai.heard.y;
                        memory.lastZ = ai.heard.z;
                        memory.lastSeenTick = now;
                    }
                    interceptPos = new Vec3(ai.heard.x, ai.heard.y, ai.heard.z);
                    mob.m_21563_().m_24950_(interceptPos.f_82479_, interceptPos.f_82480_ + 1, interceptPos.f_82481_, 24, 24);
                }
            }
            // For 60 ticks after losing sight the mob looks at the heard point or the predicted
            // position; after that the intercept point is dropped.
            if (memory.targetId == tid && now - noLosSince <= 60L) {
                if (interceptPos == null) interceptPos = memory.predictedLostPosition(now);
                mob.m_21563_().m_24950_(interceptPos.f_82479_, interceptPos.f_82480_ + 1, interceptPos.f_82481_, 24, 24);
            } else if (now - noLosSince > 60L) interceptPos = null;
        }

        awareness = 1f;
        awarenessTargetId = tid;
        awarenessTick = now;

        if (Cfg.memory && Cfg.threatSwitch) threatSwitch(target, now);

        if (!needsShelter && now >= hazardUntil) EquipmentScavenger.tickCombat(this, target, los, now);

        // threatSwitch may already have set a new goal target, so the planner gets that when
        // present.
        TacticalPlanner.decide(this, mob.m_5448_() != null ? mob.m_5448_() : target, los, now);

        if (!needsShelter && now >= hazardUntil) {
            switch (profile.specialistKind) {
                case MobProfile.SPEC_ZOMBIE -> ZombieSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_SKELETON -> SkeletonSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_CREEPER -> CreeperSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_SPIDER -> SpiderSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_ILLAGER -> IllagerSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_ELITE -> EliteSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_SWARM_AERIAL -> SwarmAndAerialSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_BOSS_WARDEN -> BossAndWardenSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_GOLEM_VILLAGER -> GolemAndVillagerSpecialist.tickCombat(this, target, los, now);
                case MobProfile.SPEC_WILDLIFE_AQUATIC -> WildlifeAndAquaticSpecialist.tickCombat(this, target, los, now);
                default -> {
                }
            }
        }
        MobVisualAnimator.tickCombatVisuals(this, target, los, now);

        // These types move by their own means, so intercept paths, lunges and zigzags skip them.
        boolean customMover = mob instanceof Slime || mob instanceof Phantom || mob instanceof Vex
                || mob instanceof EnderDragon || mob instanceof WitherBoss;
        // Blind melee mobs path to the intercept point at speed 1.05 while it is more than 2
        // blocks away (4 squared).
        if (!los && interceptPos != null && style == CombatStyle.MELEE
                && !customMover && (tactic == Tactic.ENGAGE || tactic == Tactic.IDLE)
                && !needsShelter && now >= hazardUntil
                && mob.m_20238_(interceptPos) > 4.0) {
            mob.m_21573_().m_26519_(interceptPos.f_82479_, interceptPos.f_82480_, interceptPos.f_82481_, 1.05);
        }

        // Arthropods lunge every 35 ticks without conditions. Others need the punish window or a
        // token, with a cooldown from ZombieSpecialist. Horizontal range is 2.8 to 5.2 blocks (5.8
        // for arthropods). Example: agility 1.5 is capped at 1.2, giving a flat boost of 0.312.
        if (los && style == CombatStyle.MELEE && tactic == Tactic.ENGAGE
                && mob.m_20096_() && profile.agility > 0 && !(mob instanceof Spider) && !customMover) {
            boolean arthropod = profile.faction == Faction.ARTHROPOD;
            int cooldown = arthropod ? 35 : ZombieSpecialist.lungeCooldownTicks(mob, mob.m_6060_(), target.m_6060_());
            if ((arthropod || now < punishUntil || hasToken) && now - lastLungeTick >= cooldown) {
                double dx = target.m_20185_() - mob.m_20185_(), dz = target.m_20189_() - mob.m_20189_();
                double hDist = Math.sqrt(dx * dx + dz * dz);
                double maxDist = arthropod ? 5.8 : 5.2;
                if (hDist >= 2.8 && hDist <= maxDist) {
                    double ux = dx / hDist, uz = dz / hDist;
                    if (Movement.safeStep(mob, ux, uz) && tryClaimImpulse(now)) {
                        // An arthropod not more than 0.5 below its target hops with 0.22 upward.
                        // Otherwise the push is flat.
                        if (arthropod && mob.m_20186_() >= target.m_20186_() - 0.5) {
                            Movement.impulse(mob, ux * 0.38, 0.22, uz * 0.38);
                        } else {
                            double boost = 0.26 * Math.min(1.2f, profile.agility);
                            Movement.impulse(mob, ux * boost, 0, uz * boost);
                        }
                        lastLungeTick = now;
                    }
                }
            }
        }

        if (Cfg.zigzag && !customMover) zigzag(target, now);

        // Retreating mobs beyond 10 blocks (100 squared) heal one point every 40 ticks.
        if (tactic == Tactic.RETREAT && Cfg.retreatRegen && now - lastRegenTick >= 40L
                && mob.m_20280_(target) > 100.0) {
            mob.m_5634_(1.0f);
            lastRegenTick = now;
        }
    }

    /**
     * Picks a replacement target that must beat a bar of the current target's priority * 1.35 + 4.
     * The bar is computed lazily, only once some candidate passes isSwitchCandidate. Example:
     * current priority 10 gives a bar of 17.5; the leader's target scoring 16 gets +2, reaches 18
     * and wins.
     */
    private void threatSwitch(LivingEntity target, long now) {
        double fr = followRange();
        double frSqr = fr * fr;
        LivingEntity bestCandidate = null;
        double bestScore = Double.NaN;

        for (int i = 0; i < MobMemory.SLOTS; i++) {
            int cid = memory.threatIdAt(i);
            if (cid == -1 || cid == target.m_19879_()) continue;
            Entity e = ai.level.m_6815_(cid);
            if (!(e instanceof LivingEntity le) || !isSwitchCandidate(le, target, frSqr)) continue;
            // Sources are checked in order: remembered threats, the squad leader's target (+2
            // bonus), all players, and for golems hostile brains within 16 blocks. Each must
            // strictly beat the best score so far.
            if (Double.isNaN(bestScore)) bestScore = evaluateTargetPriority(target) * 1.35 + 4;
            double s = evaluateTargetPriority(le);
            if (s > bestScore) { bestScore = s; bestCandidate = le; }
        }

        if (squad != null && squad.leader != null && squad.leader != this) {
            LivingEntity leaderTarget = squad.leader.mob.m_5448_();
            if (leaderTarget != null && isSwitchCandidate(leaderTarget, target, frSqr)) {
                if (Double.isNaN(bestScore)) bestScore = evaluateTargetPriority(target) * 1.35 + 4;
                double s = evaluateTargetPriority(leaderTarget) + 2;
                if (s > bestScore) { bestScore = s; bestCandidate = leaderTarget; }
            }
        }

        for (ServerPlayer p : ai.level.m_6907_()) {
            if (p == target || !isSwitchCandidate(p, target, frSqr)) continue;
            if (Double.isNaN(bestScore)) bestScore = evaluateTargetPriority(target) * 1.35 + 4;
            double s = evaluateTargetPriority(p);
            if (s > bestScore) { bestScore = s; bestCandidate = p; }
        }

        // 铁傀儡和雪傀儡：额外扫描 16 格内的敌对 brain 作为候选。
        if (mob instanceof IronGolem || mob instanceof SnowGolem) {
            BRAIN_BUF.clear();
            ai.grid.query(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), 16, BRAIN_BUF);
            for (int i = 0, n = BRAIN_BUF.size(); i < n; i++) {
                MobBrain other = BRAIN_BUF.get(i);
                if (other.removed || !other.profile.hostile || other.mob == target) continue;
                if (!isSwitchCandidate(other.mob, target, frSqr)) continue;
                if (Double.isNaN(bestScore)) bestScore = evaluateTargetPriority(target) * 1.35 + 4;
                double s = evaluateTargetPriority(other.mob);
                if (s > bestScore) { bestScore = s; bestCandidate = other.mob; }
            }
            BRAIN_BUF.clear();
        }

        // The winner gets a 5-tick awareness bypass. Piglin-family mobs also get the brain memory
        // f_26372_ set for 200 ticks, since their think syncs targets from that memory.
        if (bestCandidate != null) {
            allowTarget(bestCandidate, now, 5);
            mob.m_6710_(bestCandidate);
            if (mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin) {
                mob.m_6274_().m_21882_(MemoryModuleType.f_26372_, bestCandidate, 200L);
            }
        }
    }

    /**
     * isGolem describes the candidate here. Neutral mobs, and gold-pacifiable piglins facing a
     * player for whom m_34808_ is true, switch only to a candidate with recorded threat above
     * zero.
     */
    public static boolean isAllowedThreatSwitchTarget(boolean isGolem, boolean isNeutralMob,
                                                      boolean isGoldPacifiablePiglin, boolean candidateIsPlayer,
                                                      boolean playerWearingGold, double recordedThreatFromCandidate) {
        if (isGolem) return false;
        if (isNeutralMob) return recordedThreatFromCandidate > 0.0;
        if (isGoldPacifiablePiglin && candidateIsPlayer && playerWearingGold) {
            return recordedThreatFromCandidate > 0.0;
        }
        return true;
    }

    /**
     * The cheap checks and sight come first. A golem may always switch to an Enemy. Golem
     * candidates other than shulkers are refused, and spiders are treated as neutral.
     */
    private boolean isSwitchCandidate(LivingEntity candidate, LivingEntity currentTarget, double maxDistSqr) {
        if (candidate == currentTarget || candidate == mob || !AIUtil.validTarget(candidate)
                || mob.m_7307_(candidate) || mob.m_20280_(candidate) > maxDistSqr
                || !mob.m_21574_().m_148306_(candidate)) return false;
        if (mob instanceof Witch && candidate instanceof Raider) return false;

        // 傀儡总可以切换到敌对生物。
        if (mob instanceof AbstractGolem && candidate instanceof Enemy) return true;

        boolean isGolem = candidate instanceof AbstractGolem && !(candidate instanceof Shulker);
        boolean isNeutral = mob instanceof NeutralMob || mob instanceof Spider;
        boolean isPiglin = mob instanceof Piglin;
        boolean candPlayer = candidate instanceof Player;
        boolean wearingGold = candidate instanceof Player pl && PiglinAi.m_34808_(pl);
        return isAllowedThreatSwitchTarget(isGolem, isNeutral, isPiglin, candPlayer, wearingGold,
                memory.threatOf(candidate.m_19879_()));
    }

    private double evaluateTargetPriority(LivingEntity candidate) {
        double damageThreat = memory.threatOf(candidate.m_19879_());
        // Max health is clamped to at least 1 so the ratio cannot divide by zero.
        double maxHp = Math.max(1, candidate.m_21233_());
        double hpRatio = candidate.m_21223_() / maxHp;
        boolean usingFoodOrPotion = MobMemory.isUsingFoodOrPotion(candidate);
        boolean drawingRanged = candidate instanceof Player p && aimingRanged(p);
        float armorCover = candidate.m_21207_();
        double distSqr = mob.m_20280_(candidate);
        double bonus = 0.0;

        // Species bonuses come from the specialists. A ranged skeleton gets +3 more for a
        // candidate at least 1.5 blocks above it during pillar overwatch.
        if (mob instanceof AbstractSkeleton && style == CombatStyle.RANGED) {
            double dist = Math.sqrt(distSqr);
            bonus += SkeletonSpecialist.pillarTargetBonus(candidate.m_20186_() - mob.m_20186_(), candidate.m_20096_());
            if (ai.level.m_46467_() < pillarOverwatchUntil && candidate.m_20186_() - mob.m_20186_() >= 1.5) {
                bonus += 3.0;
            }
            if (mob instanceof Stray) {
                LivingEntity curTarget = mob.m_5448_();
                boolean curSlowed = SkeletonSpecialist.isTargetSlowed(curTarget);
                boolean candSlowed = SkeletonSpecialist.isTargetSlowed(candidate);
                bonus += SkeletonSpecialist.strayUntaggedTargetBonus(true, curSlowed, candSlowed, dist);
            }
        } else if (mob instanceof Vindicator) {
            boolean blocking = Cfg.shieldAware && candidate.m_21254_();
            int escortMask = IllagerSpecialist.evaluateVindicatorEscortMask(this, candidate);
            // 掩码最低位表示正在护送唤魔者。
            boolean escortingEvoker = (escortMask & IllagerSpecialist.ESCORT_EVOKER) != 0;
            bonus += IllagerSpecialist.vindicatorTargetPriorityBonus(blocking, drawingRanged, Math.sqrt(distSqr), escortingEvoker)
                    + IllagerSpecialist.computeVindicatorEscortMaskBonus(escortMask);
        } else if (mob instanceof Pillager) {
            boolean isLeaderTarget = squad != null && squad.leader != null && squad.leader.mob.m_5448_() == candidate;
            boolean unshielded = !candidate.m_21254_() || usingFoodOrPotion || drawingRanged;
            bonus += IllagerSpecialist.pillagerFocusFireBonus(isLeaderTarget, unshielded, Math.sqrt(distSqr));
        } else if (mob instanceof Witch) {
            bonus += EliteSpecialist.witchTargetPriorityBonus(EliteSpecialist.isTargetPoisonedOrSlowed(candidate), armorCover >= 0.5f, Math.sqrt(distSqr));
        } else if (mob instanceof Spider) {
            bonus += SpiderSpecialist.immobilizedTargetBonus(SpiderSpecialist.isTargetImmobilizedOrSlowed(candidate), SpiderSpecialist.isTargetPoisoned(candidate), Math.sqrt(distSqr));
        } else if (mob instanceof IronGolem) {
            boolean isRavager = candidate instanceof Ravager;
            boolean isEvokerOrVindicator = candidate instanceof SpellcasterIllager || candidate instanceof Vindicator;
            boolean attackingVillager = candidate instanceof Mob cm && cm.m_5448_() instanceof AbstractVillager;
            bonus += GolemAndVillagerSpecialist.ironGolemTargetPriorityBonus(isRavager, isEvokerOrVindicator, attackingVillager, Math.sqrt(distSqr));
        } else if (mob instanceof SnowGolem) {
            boolean isBlaze = candidate instanceof Blaze;
            boolean isFireMob = candidate.m_5825_() || candidate.m_6060_();
            bonus += GolemAndVillagerSpecialist.snowGolemBlazePriorityBonus(isBlaze, isFireMob, Math.sqrt(distSqr));
        }

        // Score = remembered damage threat + vulnerability + species bonus.
        return damageThreat + MobMemory.vulnerabilityScore(hpRatio, usingFoodOrPotion, drawingRanged,
                armorCover, distSqr) + bonus;
    }

    /**
     * Sidesteps perpendicular to the line to a player who is aiming a ranged weapon at the mob
     * (facing at least 0.94) from 3 to 24 blocks away. If the chosen side is unsafe it tries the
     * other side once. Sides alternate only after a successful impulse, and the next step waits 9
     * to 16 ticks.
     */
    private void zigzag(LivingEntity target, long now) {
        if (style != CombatStyle.MELEE || now < nextZigzag) return;
        if (!(target instanceof Player p) || !mob.m_20096_()) return;
        if (!aimingRanged(p)) return;
        double d2 = mob.m_20280_(p);
        if (d2 < 9 || d2 > 24 * 24 || AIUtil.facing(p, mob) < 0.94) return;
        double dx = p.m_20185_() - mob.m_20185_(), dz = p.m_20189_() - mob.m_20189_();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1e-3) return;
        double px = -dz / len, pz = dx / len;
        if (zigLeft) {
            px = -px;
            pz = -pz;
        }
        if (!Movement.safeStep(mob, px, pz)) {
            px = -px;
            pz = -pz;
            if (!Movement.safeStep(mob, px, pz)) return;
        }
        if (!tryClaimImpulse(now)) return;
        zigLeft = !zigLeft;
        Movement.impulse(mob, px * 0.34, 0, pz * 0.34);
        nextZigzag = now + 9 + mob.m_217043_().m_188503_(8);
    }

    /**
     * True while drawing a bow or crossbow, or when either hand holds a crossbow for which
     * m_40932_ is true.
     */
    public static boolean aimingRanged(Player p) {
        if (p.m_6117_()) {
            ItemStack use = p.m_21211_();
            if (use.m_41720_() instanceof BowItem || use.m_41720_() instanceof CrossbowItem) return true;
        }
        return CrossbowItem.m_40932_(p.m_21205_()) || CrossbowItem.m_40932_(p.m_21206_());
    }

    /**
     * Clears combat state, then starts a search. The search needs memory to track the lost id with
     * a sighting within 400 ticks, an actively hostile mob and a still-valid entity. Squad members
     * offset by a 5.5-block sector, kept only when the block there has an empty collision shape.
     * Memory forgets the target afterward in every case.
     */
    private void onTargetLost(long now) {
        releaseToken();
        setTactic(Tactic.IDLE, now);
        MobVisualAnimator.restoreEquipmentIfSwapped(this);
        MobVisualAnimator.resetCombatPostures(this);
        if (mob instanceof Shulker) {
            mob.f_21345_.m_25374_(Goal.Flag.LOOK);
        }
        mob.m_21561_(false);
        interceptPos = null;
        int lost = lastTargetId;
        lastTargetId = -1;
        if (Cfg.memory && Cfg.searchTicks > 0 && memory.targetId == lost && memory.hasRecentSighting(now, 400)
                && isActivelyHostile()) {
            Entity e = ai.level.m_6815_(lost);
            if (e instanceof LivingEntity le && AIUtil.validTarget(le)) {
                Vec3 searchPos = memory.predictedLostPosition(now);
                if (squad != null && squad.size() > 1) {
                    Vec3 offset = memory.sectorSearchOffset(squadIndex, squad.size(), 5.5);
                    Vec3 candidate = new Vec3(searchPos.f_82479_ + offset.f_82479_,
                            searchPos.f_82480_, searchPos.f_82481_ + offset.f_82481_);
                    BRAIN_CURSOR.m_122178_(Mth.m_14107_(candidate.f_82479_),
                            Mth.m_14107_(candidate.f_82480_), Mth.m_14107_(candidate.f_82481_));
                    if (ai.level.m_8055_(BRAIN_CURSOR).m_60812_(ai.level, BRAIN_CURSOR).m_83281_()) {
                        searchPos = candidate;
                    }
                }
                investigate(searchPos, INV_SEARCH, now + Cfg.searchTicks, 6.0, -1);
            }
        }
        memory.forgetTarget();
    }

    /**
     * A true result from the event bus cancels the change and leaves everything untouched. Leaving
     * FLANK, KITE, REPOSITION or RETREAT starts a cooldown of 80, 60, 45 or 160 ticks. Any tactic
     * other than ENGAGE releases the token.
     */
    public void setTactic(Tactic next, long now) {
        if (next == tactic) return;
        if (MinecraftForge.EVENT_BUS.post(new GalneFenEvent.TacticChange(mob, tactic, next))) return;
        if (tactic == Tactic.FLANK) flankCooldownUntil = now + 80;
        if (tactic == Tactic.KITE) kiteCooldownUntil = now + 60;
        if (tactic == Tactic.REPOSITION) repositionCooldownUntil = now + 45;
        if (tactic == Tactic.RETREAT) retreatCooldownUntil = now + 160;
        tactic = next;
        tacticSince = now;
        if (next != Tactic.ENGAGE) releaseToken();
        if (next != Tactic.FLANK) {
            flankPoint = null;
            shieldFlank = false;
        }
    }

    /**
     * The result of the token request overwrites both fields.
     */
    public boolean requestToken(LivingEntity target, int max, double dist, long now) {
        boolean ok = ai.tokens.request(target.m_19879_(), id, max, dist, now);
        hasToken = ok;
        tokenTargetId = ok ? target.m_19879_() : -1;
        return ok;
    }

    /**
     * Safe to call repeatedly; it releases only when a token target is recorded.
     */
    public void releaseToken() {
        if (tokenTargetId != -1) ai.tokens.release(tokenTargetId, id);
        tokenTargetId = -1;
        hasToken = false;
    }

    public static boolean shouldHoldSuspectGaze(long now, long suspectLookUntil, int suspectLookId, boolean hasCombatTarget) {
        return !hasCombatTarget && suspectLookId != -1 && now < suspectLookUntil;
    }

    /**
     * Each step depends on the previous one: expire investigations, decay awareness, hold the
     * suspect gaze, run visuals and idle specialists at ACTIVE or NEAR, then run grudge, hearing
     * and zombie idle only when actively hostile. Example: awareness 0.75 reaches 0 after ten
     * decays.
     */
    private void idleThink(long now) {
        boolean hostile = isActivelyHostile();
        if (investigatePos != null && (now > investigateUntil || !hostile)) {
            investigatePos = null;
            investigateLookId = -1;
        }
        if (awareness > 0 && now - awarenessTick > 40L) {
            awareness = Math.max(0, awareness - 0.08f);
            if (awareness == 0) awarenessTargetId = -1;
        }
        if (shouldHoldSuspectGaze(now, suspectLookUntil, suspectLookId, false)) {
            Entity e = ai.level.m_6815_(suspectLookId);
            if (e != null && e.m_6084_()) mob.m_21563_().m_24960_(e, 24, 24);
            else suspectLookId = -1;
        } else if (suspectLookId != -1 && now >= suspectLookUntil) suspectLookId = -1;

        if (lod == LodTier.ACTIVE || lod == LodTier.NEAR) {
            MobVisualAnimator.tickIdleVisuals(this, now);
            EquipmentScavenger.tickIdle(this, now);
            switch (profile.specialistKind) {
                case MobProfile.SPEC_BOSS_WARDEN -> BossAndWardenSpecialist.tickIdle(this, now);
                case MobProfile.SPEC_GOLEM_VILLAGER -> GolemAndVillagerSpecialist.tickIdle(this, now);
                case MobProfile.SPEC_WILDLIFE_AQUATIC -> WildlifeAndAquaticSpecialist.tickIdle(this, now);
                default -> {
                }
            }
        }

        if (!hostile) return;
        if (Cfg.memory && memory.hasGrudge(now)) checkGrudge(now);
        if (pendingTargetId == -1 && Cfg.hearing) hear(now);
        if (profile.specialistKind == MobProfile.SPEC_ZOMBIE) ZombieSpecialist.tickIdle(this, now);
    }

    /**
     * Re-targets the grudge player only if they are online in this level, valid, within follow
     * range and in sight.
     */
    private void checkGrudge(long now) {
        ServerPlayer p = ai.level.m_7654_().m_6846_().m_11259_(memory.grudge);
        if (p == null || p.m_9236_() != ai.level || !AIUtil.validTarget(p)) return;
        double fr = followRange();
        if (mob.m_20280_(p) > fr * fr) return;
        if (!mob.m_21574_().m_148306_(p)) return;
        requestTarget(p, now);
    }

    /**
     * Same cause: awareness rises 0.16 up to 0.95, for example 0.20, 0.36, 0.52. A new cause when
     * none is tracked gets at least 0.20. A cause different from the tracked one leaves awareness
     * alone.
     */
    private void hear(long now) {
        SoundField sf = ai.sounds;
        if (sf.latestTick() <= lastHeardTick) return;
        SoundField.Heard h = ai.heard;
        sf.loudest(ai.level, mob.m_20185_(), mob.m_20188_(), mob.m_20189_(),
                lastHeardTick, profile.hearing * Cfg.hearingMult * ai.weatherHearing, id, h);
        lastHeardTick = sf.latestTick();
        if (!h.found || h.salience < 1.0) return;
        boolean muffled = h.muffled;
        double salience = h.salience;
        if (h.causeId != -1) {
            lastHeardCauseId = h.causeId;
            lastHeardTime = now;
            if (awarenessTargetId == h.causeId) {
                awareness = Math.min(0.95f, awareness + 0.16f);
                awarenessTick = now;
            } else if (awarenessTargetId == -1) {
                awarenessTargetId = h.causeId;
                awareness = Math.max(awareness, 0.20f);
                awarenessTick = now;
            }
        }
        // An investigation that did not come from a sound is overridden only by a loud sound.
        // Any active investigation needs 1.25 times its salience to be replaced.
        if (investigatePos != null && investigateKind != INV_SOUND
                && h.kind != SoundField.KIND_LOUD) return;
        if (investigatePos != null && salience < investigateSalience * 1.25) return;
        // Example: 20 blocks away gives err = min(4, 2.4) = 2.4, or 3.96 if muffled. X and Z each
        // shift uniformly within plus or minus err.
        double dist = Math.sqrt(mob.m_20275_(h.x, h.y, h.z));
        // 距离越远、声音越闷，估计位置的误差越大
        double err = Math.min(4.0, dist * 0.12) * (muffled ? 1.65 : 1.0);
        double ox = (mob.m_217043_().m_188500_() * 2 - 1) * err;
        double oz = (mob.m_217043_().m_188500_() * 2 - 1) * err;
        Vec3 targetPos = new Vec3(h.x + ox, h.y, h.z + oz);
        // Lasts 160 ticks, or 280 for loud sounds. investigate resets investigateMuffled, so the
        // flag must be set after this call.
        investigate(targetPos, INV_SOUND, now + 160 + (h.kind == SoundField.KIND_LOUD ? 120 : 0), salience, -1);
        investigateMuffled = muffled;
        mob.m_21563_().m_24950_(targetPos.f_82479_, targetPos.f_82480_ + 1, targetPos.f_82481_, 28, 28);
    }

    private void scanHazards(long now) {
        if (!Cfg.hazards || ai.dangers.isEmpty()) return;
        // A creeper with m_32310_ above 0 or m_32311_ true ignores creeper dangers.
        boolean ignoreCreeper = mob instanceof Creeper c && (c.m_32310_() > 0 || c.m_32311_());
        DangerField.Danger d = ai.dangers.find(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), id, ignoreCreeper);
        if (d != null) setHazard(d.x, d.y, d.z, d.radius, now);
    }

    public void setHazard(double x, double y, double z, float radius, long now) {
        // A point within 1 block (1.0 squared) keeps the old vector. Radius and expiry are always
        // refreshed.
        if (hazardPos == null || hazardPos.m_82531_(x, y, z) > 1.0) hazardPos = new Vec3(x, y, z);
        hazardRadius = radius;
        hazardUntil = now + 15;
    }

    /**
     * Clears all sun state when the feature is off or the LOD gate fails. Otherwise it measures
     * exposure at eye level and the target's exposure, calls decideSunPolicy and maps the result
     * onto the commit, lurk and shelter fields.
     */
    public void updateShelter(LivingEntity target, long now) {
        if (!Cfg.sunShelter) {
            needsShelter = false;
            needsWaterExtinguish = false;
            inDaylightExposure = false;
            sunDanger = sunLurk = false;
            applyAvoidSun(false);
            return;
        }
        boolean wet = mob.m_20071_();
        // m_20071_ counts as wet; a wet mob never needs a water run and is never in sun danger.
        needsWaterExtinguish = !wet && needsFireExtinguish(mob);

        // 远处、无目标且无需灭火的实体跳过日照/光照计算。
        boolean hasTarget = target != null;
        if (!shouldAllowDaylightShelterForLod(lod, hasTarget, needsWaterExtinguish)) {
            needsShelter = false;
            inDaylightExposure = false;
            sunDanger = sunLurk = false;
            applyAvoidSun(false);
            return;
        }

        // BRAIN_CURSOR is shared; it is reused for the target below and read right after each set.
        BRAIN_CURSOR.m_122178_(Mth.m_14107_(mob.m_20185_()), Mth.m_14107_(mob.m_20188_()), Mth.m_14107_(mob.m_20189_()));
        inDaylightExposure = ai.level.m_46461_() && !wet && ai.level.m_45527_(BRAIN_CURSOR);
        int skyLight = ai.level.m_45517_(LightLayer.SKY, BRAIN_CURSOR);
        sunDanger = isSunSensitiveUndead(mob)
                && mob.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && ai.level.m_46461_()
                && !wet;
        double dist = hasTarget ? Math.sqrt(mob.m_20280_(target)) : 0.0;
        boolean targetInSun = false;
        if (hasTarget && sunDanger) {
            BRAIN_CURSOR.m_122178_(Mth.m_14107_(target.m_20185_()), Mth.m_14107_(target.m_20188_()),
                    Mth.m_14107_(target.m_20189_()));
            targetInSun = ai.level.m_45527_(BRAIN_CURSOR);
        }
        boolean committed = now < sunCommitUntil;
        boolean ranged = style == CombatStyle.RANGED;
        boolean los = hasTarget && sunDanger && ranged && mob.m_21574_().m_148306_(target);
        int policy = decideSunPolicy(sunDanger, inDaylightExposure, skyLight, hasTarget, dist,
                targetInSun, ranged, los, committed, now < sunLurkLockUntil);
        // Committing starts a 100-tick window. Once committed, it is renewed only within 5 blocks.
        // Leaving commit early also locks strikes for 60 ticks.
        if (policy == SUN_COMMIT) {
            if (!committed || dist <= 5.0) sunCommitUntil = now + 100;
        } else if (committed) {
            sunCommitUntil = 0;
            sunLurkLockUntil = now + 60;
        }
        sunLurk = policy == SUN_LURK;
        // Water runs give way to lurk and commit, and to targets within 4 blocks.
        boolean waterRun = needsWaterExtinguish && policy != SUN_LURK
                && policy != SUN_COMMIT && (!hasTarget || dist > 4.0);
        needsShelter = waterRun || policy == SUN_SEEK || policy == SUN_LURK;
        applyAvoidSun(sunDanger && policy != SUN_COMMIT);
    }

    private void applyAvoidSun(boolean want) {
        if (want == avoidSunApplied) return;
        // Non-ground navigation never records the flag, so the call is simply retried each time.
        if (mob.m_21573_() instanceof GroundPathNavigation g) {
            g.m_26490_(want);
            avoidSunApplied = want;
        }
    }

    /**
     * Sleep is refused while leashed, mounted, carrying a rider, in water or lava, burning,
     * airborne, hurt within 200 ticks, investigating, in a hazard window, with a pending target,
     * owned, or when r.m_37885_() is non-null.
     */
    private boolean canSleep(long now) {
        if (!Cfg.dormancy) return false;
        if (mob.m_21523_() || mob.m_20159_() || mob.m_20160_()) return false;
        if (mob.m_20072_()) return false;
        if (mob.m_20077_() || mob.m_6060_()) return false;
        if (!mob.m_20096_() || mob.f_20916_ > 0) return false;
        if (now - lastHurtTick < 200L) return false;
        if (investigatePos != null || now < hazardUntil) return false;
        if (pendingTargetId != -1) return false;
        if (mob instanceof OwnableEntity o && o.m_21805_() != null) return false;
        if (mob instanceof Raider r && r.m_37885_() != null) return false;
        return true;
    }

    private void enterDormancy(long now) {
        dormant = true;
        dormantOpen = false;
        // Begins closed for 12 to 19 ticks, so the mob does not act right away.
        dormantPhaseEnd = now + 12 + mob.m_217043_().m_188503_(8);
        releaseToken();
        setTactic(Tactic.IDLE, now);
        ai.dormantList.add(this);
        applyDormantFlags();
    }

    /** 休眠时按 dormantOpen 开关 LOOK/MOVE 控制标志；导航未完成时 MOVE 保持开启；dormantTargetPulse 时 TARGET 只在开启阶段扫描。 */
    void applyDormantFlags() {
        boolean open = dormantOpen;
        mob.f_21345_.m_25360_(Goal.Flag.LOOK, open);
        // MOVE stays open until the current path finishes.
        mob.f_21345_.m_25360_(Goal.Flag.MOVE, open || !mob.m_21573_().m_26571_());
        mob.f_21346_.m_25360_(Goal.Flag.TARGET, open || !Cfg.dormantTargetPulse);
    }

    /**
     * Each listed state ends sleep. Disabling dormancy in the config wakes every sleeper.
     */
    boolean needsWake() {
        return mob.m_5448_() != null || mob.f_20916_ > 0 || mob.m_20072_() || mob.m_20077_()
                || mob.m_6060_() || mob.m_20159_() || mob.m_21523_() || pendingTargetId != -1
                || !Cfg.dormancy;
    }

    /**
     * Re-enables all three flags unconditionally, whatever phase dormancy was in.
     */
    public void wake() {
        if (!dormant) return;
        dormant = false;
        // 重新启用各 Goal 控制标志
        mob.f_21345_.m_25374_(Goal.Flag.MOVE);
        mob.f_21345_.m_25374_(Goal.Flag.LOOK);
        mob.f_21346_.m_25374_(Goal.Flag.TARGET);
    }

    public void urgent(long now) {
        wake();
        // Reschedules only if the next think is more than one tick away.
        if (nextThink > now + 1) ai.scheduler.schedule(this, now, 1);
    }

    // ---- 外部暗示入口 ----
    public void investigate(Vec3 pos, int kind, long until, double salience, int lookAtId) {
        investigatePos = pos;
        investigateKind = kind;
        investigateUntil = until;
        investigateSalience = salience;
        investigateLookId = lookAtId;
        investigateMuffled = false;
        investigateSerial++;
    }

    /**
     * Opens a 40-tick pending target and awareness bypass. Piglin-family mobs take the target at
     * once and hold the brain memory f_26372_ for 200 ticks.
     */
    public void requestTarget(LivingEntity t, long now) {
        pendingTargetId = t.m_19879_();
        pendingUntil = now + 40;
        allowTarget(t, now, 40);
        if (mob instanceof AbstractPiglin || mob instanceof Hoglin || mob instanceof Zoglin) {
            mob.m_6710_(t);
            mob.m_6274_().m_21882_(MemoryModuleType.f_26372_, t, 200L);
        }
        urgent(now);
    }

    public void allowTarget(LivingEntity t, long now, int ticks) {
        bypassAwarenessId = t.m_19879_();
        bypassUntil = now + ticks;
    }

    /**
     * Targets directly within 80% of squared follow range. Example: range 16 gives 204.8, about
     * 14.3 blocks. Otherwise it investigates the target's spot for 240 ticks with salience 8.
     */
    public void receiveAlert(LivingEntity target, long now) {
        double fr = followRange();
        alertCooldownUntil = Math.max(alertCooldownUntil, now + 60);
        awarenessTargetId = target.m_19879_();
        awareness = Math.max(awareness, 0.75f);
        awarenessTick = now;
        if (mob.m_20280_(target) < fr * fr * 0.8) requestTarget(target, now);
        else {
            investigate(target.m_20182_(), INV_ALERT, now + 240, 8.0, -1);
            urgent(now);
        }
    }

    /**
     * Low awareness (0.35 or less) on the ground calls m_26573_ on navigation. Higher awareness
     * refreshes an existing suspect investigation in place, or starts one when nothing, or only a
     * sound, is being investigated.
     */
    public void suspect(LivingEntity t, long now) {
        suspectLookId = t.m_19879_();
        suspectLookUntil = now + 24;
        mob.m_21563_().m_24960_(t, 25, 25);
        if (awareness <= 0.35f && mob.m_20096_()) mob.m_21573_().m_26573_();
        else if (awareness > 0.35f) {
            if (investigatePos != null && investigateKind == INV_SUSPECT) {
                investigatePos = t.m_20182_();
                investigateUntil = now + 60;
                investigateLookId = t.m_19879_();
            } else if (investigatePos == null || investigateKind == INV_SOUND) {
                investigate(t.m_20182_(), INV_SUSPECT, now + 60, 4.0, t.m_19879_());
            }
        }
        urgent(now);
    }

    public double followRange() {
        AttributeInstance a = mob.m_21051_(Attributes.f_22277_);
        // Falls back to 16 when the mob has no follow-range attribute.
        return a == null ? 16 : a.m_22135_();
    }

    /**
     * Undoes every vanilla change the brain made: token, equipment swaps, postures, goal flags and
     * node budget.
     */
    void onRemoved() {
        removed = true;
        tactic = Tactic.IDLE;
        releaseToken();
        MobVisualAnimator.restoreEquipmentIfSwapped(this);
        MobVisualAnimator.resetCombatPostures(this);
        wake(); // 恢复休眠时关闭的原版 flag
        if (nodesReduced) {
            mob.m_21573_().m_26566_();
            nodesReduced = false;
        }
    }

    /**
     * One-line debug summary; squad shows index/size and marks the leader.
     */
    public String describe(long now) {
        LivingEntity t = mob.m_5448_();
        return profile.id + " #" + id
                + " lod=" + lod + (dormant ? "(dormant)" : "")
                + " style=" + style
                + " tactic=" + tactic + (hasToken ? "[token]" : "")
                + " target=" + (t == null ? "-" : t.m_7755_().getString())
                + " awareness=" + String.format("%.2f", awareness)
                + (investigatePos != null ? " investigating(" + investigateKind + ")" : "")
                + (squad != null ? " squad#" + squad.id + "[" + squadIndex + "/" + squad.size()
                + (squad.leader == this ? ",leader" : "") + "]" : "")
                + " " + memory.describe(now);
    }

    /**
     * Static scratch objects shared by all brains. Each use sets or clears them right before
     * reading them.
     */
    private static final BlockPos.MutableBlockPos BRAIN_CURSOR = new BlockPos.MutableBlockPos();
    private static final ArrayList<MobBrain> BRAIN_BUF = new ArrayList<>();
}
