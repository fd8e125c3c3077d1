/*
 * Scores each candidate tactic for a hostile mob on every decide call and writes the winner into
 * its MobBrain. It also sets the cooldown, standoff and punish timers that later calls read back.
 * decide starts every tactic at a base score, then raises, caps or zeroes the scores from health,
 * distance, facing, squad makeup and species checks handed to the specialist classes. It then adds
 * an inertia bonus to the current tactic and picks the highest score. When FLANK wins, flankPoint
 * picks a pincer position around the target and checks it with isValidFlankBlock, which moves one
 * shared static cursor, so those checks rely on calls never overlapping. The remaining public
 * helpers are standalone scoring and geometry functions.
 */
package com.galnefen.tactics;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.Faction;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;
import com.galnefen.memory.MobMemory;
import com.galnefen.species.CreeperSpecialist;
import com.galnefen.species.EliteSpecialist;
import com.galnefen.species.IllagerSpecialist;
import com.galnefen.species.SkeletonSpecialist;
import com.galnefen.species.SpiderSpecialist;
import com.galnefen.species.ZombieSpecialist;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Stray;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class TacticalPlanner {
    /**
     * Reused by every isValidFlankBlock probe; its position is only meaningful until the next
     * m_122178_ call moves it.
     */
    private static final BlockPos.MutableBlockPos FLANK_CURSOR = new BlockPos.MutableBlockPos();
    /**
     * Fixed set of the four horizontal neighbours that isValidFlankBlock probes for wide mobs.
     */
    private static final Direction[] HORIZONTAL_DIRS = { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };

    /**
     * Chooses and applies a tactic for brain's mob against target, with now in the same units as
     * brain's ...Until and tacticSince fields; los switches some rules between live and remembered
     * data. Besides calling setTactic, it writes punishUntil, pillarStandoffUntil,
     * kiteCooldownUntil and repositionCooldownUntil, and for FLANK also shieldFlank and
     * flankPoint, so each call sees effects left by earlier ones.
     */
    public static void decide(MobBrain brain, LivingEntity target, boolean los, long now) {
        Mob mob = brain.mob;

        // Non-hostile profiles and the Warden, WitherBoss and Shulker types are parked on IDLE and
        // score nothing.
        if (!brain.profile.hostile || (mob instanceof Warden) || (mob instanceof WitherBoss) || (mob instanceof Shulker)) {
            brain.setTactic(Tactic.IDLE, now);
            return;
        }
        boolean targetPlayer = target instanceof Player;
        // Any failed gate falls back to plain ENGAGE rather than IDLE: tactics off in Cfg, shelter
        // needed, a hazard window still open, no combat style, a non-player target without
        // Cfg.tacticsVsMobs, Blaze, Guardian or Vex, or a spellcaster for which m_33736_ returns
        // true.
        boolean tacticsAllowed = Cfg.tactics
                && !brain.needsShelter
                && now >= brain.hazardUntil
                && brain.style != CombatStyle.NONE
                && (targetPlayer || Cfg.tacticsVsMobs)
                && !(mob instanceof Blaze)
                && !(mob instanceof Guardian)
                && !(mob instanceof Vex)
                && !(mob instanceof SpellcasterIllager caster && caster.m_33736_());
        if (!tacticsAllowed) {
            brain.setTactic(Tactic.ENGAGE, now);
            return;
        }

        // The hp ratio divides by the second value floored at 1f, so a zero divisor cannot produce
        // infinity or NaN.
        double dist = Math.sqrt(mob.m_20280_(target));
        float hp = mob.m_21223_() / Math.max(1f, mob.m_21233_());
        // facing is only used through thresholds from -0.2 up to 0.8 and as a linear weight in
        // flank scores.
        double facing = AIUtil.facing(target, mob);
        boolean targetBlocking = Cfg.shieldAware && target.m_21254_();
        boolean useFlankShield = false;

        // ENGAGE starts at 0.5 and every other tactic at 0, so another tactic only wins when some
        // rule lifts it above ENGAGE's final score.
        double sEngage = 0.5, sHold = 0, sFlank = 0, sRetreat = 0, sKite = 0, sReposition = 0;

        // Retreat (skipped for fearless mobs)
        if (!brain.profile.fearless && Cfg.retreatHealth > 0 && now >= brain.retreatCooldownUntil) {
            double thr = Cfg.retreatHealth;
            boolean morale = now < brain.moraleBreakUntil;
            // Retreat rises linearly as health falls below the threshold: with retreatHealth 0.4
            // and hp 0.2, sRetreat = 0.65 + (0.2 / 0.4) * 0.6 = 0.95, reaching 1.25 at hp 0.
            if (hp < thr) sRetreat = 0.65 + ((thr - hp) / thr) * 0.6;
            // While morale is broken, any health under 0.6 forces at least 0.8, even above the
            // normal threshold.
            if (morale && hp < 0.6f) sRetreat = Math.max(sRetreat, 0.8);
            if (brain.tactic == Tactic.RETREAT) {
                long held = now - brain.tacticSince;
                // An ongoing retreat keeps at least 0.75 until health climbs 0.12 past the
                // threshold, so it does not flip back and forth at the boundary.
                if (hp < thr + 0.12 || morale) sRetreat = Math.max(sRetreat, 0.75);
                // A retreat held more than 200 units is dropped entirely; past 40 units with the
                // target inside 2.5 blocks it is cut to 30%, letting ENGAGE win.
                if (held > 200) sRetreat = 0;
                else if (dist < 2.5 && held > 40) sRetreat *= 0.3;
            }
        }

        // These flags feed combinedArmsBonus; a mob without a squad gets no bonus.
        boolean hasRanger = brain.squad != null && brain.squad.hasRangedMember();
        boolean hasMelee = brain.squad != null && brain.squad.hasMeleeMember();
        double caBonus = combinedArmsBonus(brain.profile.faction, brain.style, hasRanger, hasMelee, dist);

        switch (brain.style) {
            case MELEE -> {
                // Later rules in this case assign or take maxima, so their order matters; the
                // forced-engage block at the end of the case overrides everything before it.
                sEngage = 0.5 + caBonus;
                if (mob instanceof Zombie) {
                    boolean armed = !mob.m_21205_().m_41619_() || !mob.m_21206_().m_41619_();
                    // A mob without a squad counts as a squad of one.
                    int squadSize = brain.squad != null ? brain.squad.size() : 1;
                    sEngage += ZombieSpecialist.zombieVanguardPriorityBonus(armed, mob.m_21207_(), squadSize);
                    if (mob instanceof ZombifiedPiglin pigman) {
                        boolean anyZombie = true;
                        boolean hasTarget = pigman.m_5448_() != null;
                        if (ZombieSpecialist.shouldZombifiedPiglinRelentlessPursuit(anyZombie, hasTarget, hp, squadSize)) {
                            sEngage += 0.32;
                            sFlank += 0.28;
                            sRetreat *= 0.25;
                        }
                    }
                }
                // Forced engagement pins ENGAGE at 2.0 unless a pillar standoff is running; it is
                // repeated at the end of the case because later rules may lower sEngage again.
                if (now < brain.forceEngageUntil && now >= brain.pillarStandoffUntil) sEngage = 2.0;

                boolean consuming = MobMemory.isUsingFoodOrPotion(target);
                boolean drawingRanged = targetPlayer ? MobBrain.aimingRanged((Player) target) : false;
                double punishWindow = punishWindowScore(consuming, drawingRanged, dist);
                // A positive punish window pushes punishUntil 25 units ahead without shortening a
                // longer window already set.
                if (punishWindow > 0) brain.punishUntil = Math.max(brain.punishUntil, now + 25);

                // A positive Cfg.maxAttackers is shifted by the difficulty offset but never below
                // 1, while 0 or less disables the cap. Cap 3 with offset -1 gives 2; cap 1 with
                // offset -2 still gives 1.
                int maxAttackers = Cfg.maxAttackers > 0 ? Math.max(1, Cfg.maxAttackers + AIUtil.difficultyOffset(mob.m_9236_())) : 0;
                if (maxAttackers > 0 && targetPlayer && !mob.m_20159_()) {
                    // Only player targets are rationed, and only when m_20159_ is false; a mob
                    // denied a token inside 9 blocks is pushed toward HOLD at 0.95.
                    boolean granted = brain.requestToken(target, maxAttackers, dist, now);
                    if (!granted && dist < 9) sHold = 0.95;
                }
                // A punish window overrides any token-based hold, so even a mob without a token
                // rushes a target that is consuming or aiming.
                if (punishWindow > 0) { sEngage = Math.max(sEngage, punishWindow); sHold = 0; }
                // sEngage is reassigned after the punish window, so a pillar standoff still wins
                // over a punish (hold 1.45 against engage 0.2).
                if (now < brain.pillarStandoffUntil) { sHold = Math.max(sHold, 1.45); sEngage = 0.2; }

                // The three species branches are exclusive: a spider with a ranged passenger
                // skirmishes at hold 1.42, cave spiders kite or hold, and wither skeletons hold at
                // 1.35 while their decay check passes.
                if (mob instanceof Spider spiderJockey && SpiderSpecialist.hasRangedJockeyPassenger(spiderJockey)) {
                    double hpRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
                    if (SpiderSpecialist.shouldSpiderJockeySkirmish(true, dist, consuming || drawingRanged, hpRatio)) {
                        sHold = Math.max(sHold, 1.42);
                        sEngage = 0.2;
                    }
                } else if (mob instanceof CaveSpider) {
                    double hpRatio = target.m_21223_() / Math.max(1f, target.m_21233_());
                    if (SpiderSpecialist.shouldCaveSpiderVenomKite(true, SpiderSpecialist.isTargetPoisoned(target),
                            consuming || drawingRanged, hpRatio, dist)) {
                        // The kite range is 5.3 while already kiting but 4.2 to start, a
                        // hysteresis band; a kite older than 36 units is not renewed here and
                        // falls back to HOLD at 1.35.
                        double kiteMaxDist = brain.tactic == Tactic.KITE ? 5.3 : 4.2;
                        if (Cfg.kiting && dist < kiteMaxDist && now >= brain.kiteCooldownUntil
                                && (brain.tactic != Tactic.KITE || now - brain.tacticSince <= 36)) {
                            sKite = Math.max(sKite, 0.96);
                            sEngage = 0;
                        } else {
                            sHold = Math.max(sHold, 1.35);
                            sEngage = 0;
                        }
                    }
                } else if (mob instanceof WitherSkeleton
                        && SkeletonSpecialist.shouldWitherSkeletonDecaySkirmish(SkeletonSpecialist.isTargetWithered(target),
                        consuming || drawingRanged, hp, dist)) {
                    sHold = Math.max(sHold, 1.35);
                    sEngage = 0.2;
                }

                // The climb check may pass on a sighting from the last 100 units even without
                // current sight; it overrides the hold and kite scores from the branches above.
                if (mob instanceof Spider && now >= brain.pillarStandoffUntil) {
                    double hDist = Math.sqrt(AIUtil.horizontalDistSqr(mob.m_20185_(), mob.m_20189_(), target.m_20185_(), target.m_20189_()));
                    if (SpiderSpecialist.shouldClimbPillarToTarget(target.m_20186_() - mob.m_20186_(), hDist,
                            los || brain.memory.hasRecentSighting(now, 100))) {
                        sEngage = Math.max(sEngage, 2.0);
                        sHold = 0;
                        sKite = 0;
                    }
                }

                // Arthropods flank alone at 0.76 plus a quarter of facing (facing 0.8 gives 0.96);
                // other melee mobs need a squad of two and facing above 0.55, scoring 0.62 + 0.3 *
                // facing.
                if (Cfg.flanking && now >= brain.flankCooldownUntil && !brain.flankFailed) {
                    if (brain.profile.faction == Faction.ARTHROPOD && facing > 0.5 && dist > 3.8 && dist < 12.0) {
                        sFlank = Math.max(sFlank, 0.76 + 0.25 * facing);
                    } else if (brain.squad != null && brain.squad.size() >= 2 && facing > 0.55 && dist > 4 && dist < 14.0) {
                        sFlank = Math.max(sFlank, 0.62 + 0.3 * facing);
                    }
                }

                // Against a blocking target in front and within 6.5 blocks, a mob that
                // isShieldBreaker accepts commits to ENGAGE 1.8 with a 20-unit punish window; any
                // other mob flanks at 1.12 using the shield variant of the flank point.
                if (targetBlocking && facing > 0.25 && dist < 6.5) {
                    if (isShieldBreaker(mob)) {
                        sEngage = Math.max(sEngage, 1.8);
                        brain.punishUntil = Math.max(brain.punishUntil, now + 20);
                        sHold = 0;
                        sFlank = 0;
                    } else {
                        sFlank = Math.max(sFlank, 1.12);
                        useFlankShield = true;
                    }
                }

                if (mob instanceof EnderMan enderman) {
                    boolean waterLure = target.m_20072_() || target.m_20202_() instanceof Boat;
                    double ceiling = EliteSpecialist.measureTargetCeilingClearanceCached(brain, target, enderman, now);
                    // frontBlocked reuses the facing value above 0.8 rather than probing blocks.
                    boolean frontBlocked = facing > 0.8;
                    int emMode = EliteSpecialist.evaluateEndermanEngagement(dist, ceiling, waterLure, frontBlocked, hp);
                    // Both standoff modes set a 40-unit pillar standoff, which also blocks forced
                    // engagement at the end of this case. They then kite inside 4.4 blocks (5.6
                    // while already kiting) and otherwise hold at 1.5.
                    if (emMode == EliteSpecialist.ENDERMAN_ROOF_STANDOFF || emMode == EliteSpecialist.ENDERMAN_WATER_BOAT_STANDOFF) {
                        brain.pillarStandoffUntil = now + 40;
                        sEngage = 0.1;
                        sFlank = 0;
                        double waterKiteMax = brain.tactic == Tactic.KITE ? 5.6 : 4.4;
                        if (dist < waterKiteMax) { sKite = 1.55; sHold = 0; }
                        else sHold = 1.5;
                    } else if (emMode == EliteSpecialist.ENDERMAN_BLINK_FLANK && Cfg.flanking && now >= brain.flankCooldownUntil && !brain.flankFailed) {
                        sFlank = Math.max(sFlank, 1.15);
                    }
                } else if (mob instanceof AbstractPiglin piglin) {
                    boolean isBrute = piglin instanceof PiglinBrute;
                    // With a squad, allies are the squad minus this mob; without one they are
                    // counted within 12 blocks. The melee path passes false for both the ranged
                    // and charged flags.
                    int alliesNearby = brain.squad != null ? Math.max(0, brain.squad.size() - 1) : EliteSpecialist.countNearbyAllies(brain, 12.0);
                    Tactic pt = EliteSpecialist.selectPiglinTactic(isBrute, false, false, dist, hp, alliesNearby);
                    if (pt == Tactic.FLANK && Cfg.flanking && now >= brain.flankCooldownUntil && !brain.flankFailed) {
                        sFlank = Math.max(sFlank, 1.1);
                    } else if (pt == Tactic.RETREAT && now >= brain.retreatCooldownUntil) {
                        sRetreat = Math.max(sRetreat, 1.15);
                    }
                }

                // Forced engagement beats every melee rule above, except an active pillar
                // standoff, including one the Enderman branch has just set.
                if (now < brain.forceEngageUntil && now >= brain.pillarStandoffUntil) {
                    sEngage = Math.max(sEngage, 2.0);
                    sHold = 0;
                    sFlank = 0;
                }
            }
            case RANGED -> {
                // A kite lasting over 36 units starts a cooldown of 70 for witches and 55
                // otherwise; because the new deadline lies after now, kiting is already blocked
                // for the rest of this call.
                if (brain.tactic == Tactic.KITE && now - brain.tacticSince > 36) {
                    brain.kiteCooldownUntil = now + (mob instanceof Witch ? 70 : 55);
                }
                if (Cfg.kiting && now >= brain.kiteCooldownUntil) {
                    // Inside 4.5 blocks any ranged mob kites at 0.95 plus the bonus. A Stray
                    // extends this to 6 blocks against a slowed target, and melee support alone
                    // extends it to 6 blocks at 0.72 plus the bonus, which is 0.97 at 5 blocks.
                    if (dist < 4.5) sKite = 0.95 + caBonus;
                    else if (mob instanceof Stray && dist < 6.0 && SkeletonSpecialist.isTargetSlowed(target)) {
                        sKite = Math.max(sKite, 0.98 + caBonus);
                    } else if (caBonus > 0 && dist < 6.0) {
                        sKite = Math.max(sKite, 0.72 + caBonus);
                    }
                }
                if (mob instanceof AbstractSkeleton) {
                    // Skeletons first move to avoid hitting allies within 16 blocks (reposition
                    // 1.1); otherwise they may hold a high-ground vantage at 1.18.
                    if (dist < 16.0 && SkeletonSpecialist.checkAndEvadeFriendlyFire(brain, target)) {
                        sReposition = Math.max(sReposition, 1.1);
                    } else if (SkeletonSpecialist.shouldSkeletonHoldHighGroundVantage(
                            mob.m_20186_(), target.m_20186_(), dist, los)) {
                        sHold = Math.max(sHold, 1.18);
                        sEngage = 0;
                    }
                }
                boolean crossbowReloading = false;
                // Pillager rules run in priority order: elevated vantage hold, reload in cover
                // (kite inside 7.5 blocks, else reposition), ally-fire evasion, then firing when
                // loaded with sight within 16 blocks, which also blocks repositioning for 45
                // units.
                if (mob instanceof Pillager pillager) {
                    boolean loaded = IllagerSpecialist.isCrossbowCharged(pillager);
                    boolean reloading = IllagerSpecialist.isChargingCrossbow(pillager);
                    // Kept for the skipReposition check later in this case.
                    crossbowReloading = reloading;
                    double mobY = mob.m_20186_();
                    double targetY = target.m_20186_();
                    if (IllagerSpecialist.shouldPillagerHoldElevatedVantage(mobY, targetY, dist, los)) {
                        sHold = Math.max(sHold, 1.18);
                        sEngage = 0;
                    } else if (IllagerSpecialist.shouldPillagerReloadInCover(loaded, reloading, dist, los, hp)) {
                        if (dist < 7.5 && Cfg.kiting && now >= brain.kiteCooldownUntil) {
                            sKite = Math.max(sKite, 1.02 + caBonus);
                        } else if (now >= brain.repositionCooldownUntil) {
                            sReposition = Math.max(sReposition, 0.96);
                        }
                    } else if (loaded && dist < 16.0 && SkeletonSpecialist.checkAndEvadeFriendlyFire(brain, target)) {
                        sReposition = Math.max(sReposition, 1.12);
                    } else if (loaded && los && dist <= 16.0) {
                        brain.repositionCooldownUntil = Math.max(brain.repositionCooldownUntil, now + 45);
                        sEngage = Math.max(sEngage, 1.25);
                    }
                } else if (mob instanceof SpellcasterIllager spellcaster) {
                    // While m_33736_ is false, a vex screen near the target can justify a hold at
                    // 1.65. The spellcast hold then zeroes kite, reposition and retreat. Failing
                    // that, early kiting applies when close (under 5.5) or when the fang line
                    // gives no reason to stay, and fang pressure drives ENGAGE last.
                    double fangScore = IllagerSpecialist.computeEvokerFangLineScore(dist, los, hasMelee, hp);
                    if (!spellcaster.m_33736_()) {
                        int activeVex = IllagerSpecialist.countActiveVexesNearTarget(brain, target, 5.0);
                        if (IllagerSpecialist.shouldEvokerHoldBehindVexScreen(activeVex, dist, false, los)) {
                            sHold = Math.max(sHold, 1.65);
                        }
                    }
                    if (IllagerSpecialist.shouldEvokerHoldForSpellcast(spellcaster.m_33736_(), hp, dist)) {
                        sKite = 0;
                        sReposition = 0;
                        sRetreat = 0;
                        sEngage = Math.max(sEngage, 1.5);
                    } else if ((dist < 5.5 || !((hasMelee && fangScore > 0) || (fangScore > 0 && dist >= 6.5 && hp >= 0.65)))
                            && IllagerSpecialist.shouldEvokerKiteEarly(dist, spellcaster.m_33736_(), hp)) {
                        // Early kiting clears the kite cooldown so the kite checks later in this
                        // case are not blocked. Under 5.5 blocks and below half health it retreats
                        // at 1.12 instead, if the retreat cooldown allows.
                        brain.kiteCooldownUntil = 0;
                        if (dist < 5.5 && hp < 0.5 && now >= brain.retreatCooldownUntil) {
                            sRetreat = Math.max(sRetreat, 1.12);
                        } else if (Cfg.kiting) {
                            sKite = Math.max(sKite, 1.08);
                        }
                    } else if (fangScore > 0) {
                        sEngage = Math.max(sEngage, fangScore);
                    }
                } else if (mob instanceof Witch witch) {
                    // Witches either kite, move away when an ally that
                    // hasNonUndeadAllyInSplashZone finds is within 3.2 of the target (checked only
                    // inside 10 blocks), or engage at 1.35 from 4.8 to 10 blocks when m_6117_ is
                    // false and the target is visible.
                    int alliesNearby = brain.squad != null ? Math.max(0, brain.squad.size() - 1) : 0;
                    boolean drinking = witch.m_6117_();
                    boolean witchShouldKite = Cfg.kiting && now >= brain.kiteCooldownUntil
                            && EliteSpecialist.shouldWitchKite(dist, drinking, hp, alliesNearby, 7.0);
                    boolean splashBlocked = dist < 10.0 && EliteSpecialist.hasNonUndeadAllyInSplashZone(brain, target, 3.2);
                    if (witchShouldKite) {
                        sKite = Math.max(sKite, 1.05);
                    } else if (splashBlocked) {
                        sReposition = Math.max(sReposition, 0.98);
                    } else if (!drinking && los && dist >= 4.8 && dist <= 10.0) {
                        sEngage = Math.max(sEngage, 1.35);
                        sHold = 0;
                        sReposition = 0;
                    }
                } else if (mob instanceof AbstractPiglin piglin) {
                    // Ranged piglins use the same selector as melee ones with the ranged flag set;
                    // only its KITE and HOLD results change scores.
                    boolean charged = IllagerSpecialist.isCrossbowCharged(piglin);
                    int alliesNearby = brain.squad != null ? Math.max(0, brain.squad.size() - 1) : 0;
                    Tactic pt = EliteSpecialist.selectPiglinTactic(false, true, charged, dist, hp, alliesNearby);
                    if (pt == Tactic.KITE && Cfg.kiting && now >= brain.kiteCooldownUntil) {
                        sKite = Math.max(sKite, 1.08 + caBonus);
                    } else if (pt == Tactic.HOLD) {
                        sHold = Math.max(sHold, 1.05);
                    }
                }
                // An ongoing kite within 7.5 blocks keeps at least 0.9 for its first 36 units,
                // unless a cooldown is running.
                if (brain.tactic == Tactic.KITE && dist < 7.5 && now - brain.tacticSince <= 36
                        && now >= brain.kiteCooldownUntil) {
                    sKite = Math.max(sKite, 0.9);
                }
                // The reposition rules are skipped for witches, for a reloading pillager whose
                // reposition cooldown is running, and for a spellcaster for which the m_21093_ bow
                // test fails while it sees the target from 5 to 12 blocks.
                boolean skipReposition = (crossbowReloading && now < brain.repositionCooldownUntil)
                        || mob instanceof Witch
                        || (mob instanceof SpellcasterIllager
                            && !mob.m_21093_(s -> s.m_41720_() instanceof BowItem)
                            && los && dist >= 5.0 && dist <= 12.0);
                if (!skipReposition) {
                    // After more than 40 units without sight (noLosSince must be non-negative),
                    // with a sighting in the last 300, reposition is assigned 0.85 outright.
                    if (Cfg.kiting && !los && brain.noLosSince >= 0 && now - brain.noLosSince > 40
                            && brain.memory.hasRecentSighting(now, 300)) {
                        sReposition = 0.85;
                    }
                    // A blocking target facing the archer triggers a reposition at 0.88 when
                    // kiting is off cooldown; otherwise, in a squad within 18 blocks, lining up
                    // with a lower-indexed squad archer does the same.
                    if (targetBlocking && facing > 0.65 && dist < 15.0 && now >= brain.kiteCooldownUntil) {
                        sReposition = Math.max(sReposition, 0.88);
                    } else if (brain.squad != null && brain.squad.size() >= 2 && dist < 18.0) {
                        if (hasClusteredSquadArcher(brain, target)) sReposition = Math.max(sReposition, 0.88);
                    }
                }
                // A reposition without sight keeps at least 0.85 for up to 120 units.
                if (brain.tactic == Tactic.REPOSITION && !los && now - brain.tacticSince < 120) {
                    sReposition = Math.max(sReposition, 0.85);
                }
                // While already repositioning, with m_6117_ true, a BowItem from m_21211_, sight,
                // and at least 4 blocks of distance, reposition rises to 1.15 and ENGAGE drops to
                // 0.
                if (brain.tactic == Tactic.REPOSITION && mob.m_6117_()
                        && mob.m_21211_().m_41720_() instanceof BowItem && los && dist >= 4) {
                    sReposition = Math.max(sReposition, 1.15);
                    sEngage = 0;
                }
                // The spellcast hold is applied again here because the kite and reposition rules
                // after the first check may have raised those scores.
                if (mob instanceof SpellcasterIllager spellcaster
                        && IllagerSpecialist.shouldEvokerHoldForSpellcast(spellcaster.m_33736_(), hp, dist)) {
                    sKite = 0;
                    sReposition = 0;
                    sRetreat = 0;
                    sEngage = Math.max(sEngage, 1.5);
                }
            }
            case EXPLOSIVE -> {
                // primed holds for a Creeper whose m_32310_ is positive or whose m_32311_ is true;
                // non-creeper explosive mobs are never primed.
                boolean primed = mob instanceof Creeper creeper && (creeper.m_32310_() > 0 || creeper.m_32311_());
                // Stacking avoidance only applies to an unprimed mob that has a swelling creeper
                // ally within 5.5 of the target.
                boolean shouldAvoidStacking = !primed && CreeperSpecialist.hasSwellingCreeperAllyNear(brain, target, 5.5);

                Vec3 tVel = target.m_20184_();
                // Target velocity is live when visible and remembered otherwise, so the closing
                // speed is still estimated behind cover.
                double tvx = los ? tVel.f_82479_ : brain.memory.velX;
                double tvz = los ? tVel.f_82481_ : brain.memory.velZ;
                double targetClosingSpeed = CreeperSpecialist.computeTargetClosingSpeed(
                        mob.m_20185_(), mob.m_20189_(), target.m_20185_(), target.m_20189_(), tvx, tvz);

                // The three branches are exclusive. A staggered detonation holds at 1.55 with a
                // 25-unit standoff, a corner ambush holds at 1.45, and otherwise the stealth rules
                // run for an unprimed mob when Cfg.creeperStealth is on.
                if (CreeperSpecialist.shouldStaggerTandemCreeperDetonation(shouldAvoidStacking, primed, dist)) {
                    brain.pillarStandoffUntil = now + 25;
                    sHold = Math.max(sHold, 1.55);
                    sEngage = 0.1;
                    sFlank = 0;
                } else if (CreeperSpecialist.shouldWaitInCornerAmbush(los, dist, targetClosingSpeed, primed)) {
                    sHold = Math.max(sHold, 1.45);
                    sEngage = 0.2;
                } else if (!primed && Cfg.creeperStealth) {
                    // The distraction flag is true when the target is consuming, when a player
                    // target is aiming a ranged weapon, or when m_21188_ returns some entity other
                    // than this mob.
                    int stealthEvaluation = CreeperSpecialist.evaluateStalkState(dist, facing, false,
                            MobMemory.isUsingFoodOrPotion(target)
                                    || (target instanceof Player p && MobBrain.aimingRanged(p))
                                    || (target.m_21188_() != null && target.m_21188_() != mob));
                    if (CreeperSpecialist.shouldBaitPlayerShield(dist, targetBlocking, facing, false)) {
                        sFlank = Math.max(sFlank, 1.18);
                        useFlankShield = true;
                    } else if (stealthEvaluation == CreeperSpecialist.STALK_EVADE_GAZE && now >= brain.flankCooldownUntil && !brain.flankFailed) {
                        sFlank = Math.max(sFlank, 0.88);
                    } else if (stealthEvaluation == CreeperSpecialist.STALK_COMMIT) {
                        sEngage = Math.max(sEngage, 1.35);
                    }
                    // Apart from the stalk result, a blocking target within 8 blocks gives a
                    // shield-mode flank at least 0.95.
                    if (targetBlocking && dist < 8.0) {
                        sFlank = Math.max(sFlank, 0.95);
                        useFlankShield = true;
                    }
                }
            }
        }

        // An ongoing flank ends when the target faces away (facing below -0.2) in normal mode, the
        // mob is within 1.8 blocks, more than 140 units have passed, the flank failed, or in
        // shield mode the target stops blocking. Otherwise the flank keeps at least 0.72 and its
        // shield mode.
        if (brain.tactic == Tactic.FLANK) {
            long held = now - brain.tacticSince;
            boolean done = (!brain.shieldFlank && facing < -0.2) || dist < 1.8 || held > 140
                    || brain.flankFailed || (brain.shieldFlank && !targetBlocking);
            sFlank = done ? 0 : Math.max(sFlank, 0.72);
            if (brain.shieldFlank && !done) useFlankShield = true;
        }

        // Inertia adds 0.35 in the first 24 units of the current tactic and 0.18 after that, but
        // only to a score that is already positive, so a tactic zeroed by its rules is not kept
        // alive; ENGAGE always receives it.
        double inertia = now - brain.tacticSince < 24 ? 0.35 : 0.18;
        switch (brain.tactic) {
            case ENGAGE -> sEngage += inertia;
            case HOLD -> sHold = sHold > 0 ? sHold + inertia : 0;
            case FLANK -> sFlank = sFlank > 0 ? sFlank + inertia : 0;
            case RETREAT -> sRetreat = sRetreat > 0 ? sRetreat + inertia : 0;
            case KITE -> sKite = sKite > 0 ? sKite + inertia : 0;
            case REPOSITION -> sReposition = sReposition > 0 ? sReposition + inertia : 0;
            default -> {
            }
        }

        // Every comparison uses strict greater-than, so ties go to the earlier tactic in the order
        // ENGAGE, HOLD, FLANK, RETREAT, KITE, REPOSITION.
        Tactic best = Tactic.ENGAGE;
        double bestScore = sEngage;
        if (sHold > bestScore) { best = Tactic.HOLD; bestScore = sHold; }
        if (sFlank > bestScore) { best = Tactic.FLANK; bestScore = sFlank; }
        if (sRetreat > bestScore) { best = Tactic.RETREAT; bestScore = sRetreat; }
        if (sKite > bestScore) { best = Tactic.KITE; bestScore = sKite; }
        if (sReposition > bestScore) best = Tactic.REPOSITION;
        // Entering HOLD fresh fixes the circling direction from the mob's current side; staying in
        // HOLD keeps the previous direction.
        if (best == Tactic.HOLD && brain.tactic != Tactic.HOLD) brain.circleDir = AIUtil.side(target, mob);

        brain.setTactic(best, now);
        // Checks brain.tactic after setTactic rather than best, so the flank point follows what
        // was actually stored, and it is recomputed on every call while flanking.
        if (brain.tactic == Tactic.FLANK) {
            brain.shieldFlank = useFlankShield;
            brain.flankPoint = flankPoint(brain, target, useFlankShield);
        }
    }

    /**
     * Consuming within 9.5 blocks scores 1.85 up to 2.2 at point blank; drawing a ranged weapon
     * within 7 blocks scores 1.85 up to 2.1, and the larger score applies. At 4.75 blocks while
     * consuming the score is 1.85 + 0.35 * 0.5 = 2.025. With neither, the result is 0.
     */
    public static double punishWindowScore(boolean usingConsumable, boolean drawingRanged, double dist) {
        double punish = 0;
        if (usingConsumable && dist < 9.5) punish = Math.max(punish, 1.85 + 0.35 * Math.max(0, (9.5 - dist) / 9.5));
        if (drawingRanged && dist < 7.0) punish = Math.max(punish, 1.85 + 0.25 * Math.max(0, (7 - dist) / 7));
        return punish;
    }

    public static boolean isShieldBreaker(Mob mob) {
        // True only when the item reached through m_21205_ and m_41720_ is an AxeItem.
        return mob.m_21205_().m_41720_() instanceof AxeItem;
    }

    /** Safe when fewer than two hostile allies are near, the target is weak, or the target is blocking. */
    public static boolean creeperSafeToDetonate(int nearbyHostileAllies, double targetHealthRatio, boolean targetBlocking) {
        // The health test is negated rather than flipped, so a NaN ratio counts as at or below
        // 0.35 and allows detonation.
        return nearbyHostileAllies < 2 || !(targetHealthRatio > 0.35) || targetBlocking;
    }

    /**
     * Melee mobs gain 0.22 (0.3 for illagers) at any distance whenever the squad has a ranged
     * member; ranged mobs gain 0.25 only within 6 blocks with melee support, and otherwise
     * nothing.
     */
    public static double combinedArmsBonus(Faction faction, CombatStyle myStyle, boolean hasRanged, boolean hasMelee, double dist) {
        if (myStyle == CombatStyle.MELEE && hasRanged) return faction == Faction.ILLAGER ? 0.3 : 0.22;
        if (myStyle == CombatStyle.RANGED && hasMelee && dist < 6.0) return 0.25;
        return 0;
    }

    /**
     * Tries the pincer point on the mob's natural side, then a mirrored one. If neither passes
     * isValidFlankBlock, it still returns the first point, so the result is never null.
     */
    public static Vec3 flankPoint(MobBrain brain, LivingEntity target, boolean shield) {
        int side = AIUtil.side(target, brain.mob);
        int size = brain.squad != null ? brain.squad.size() : 1;
        boolean creeper = brain.style == CombatStyle.EXPLOSIVE;
        Level level = brain.mob.m_9236_();

        Vec3 primary = computePincerFlankPoint(target.m_20182_(), target.m_6080_(), side, brain.squadIndex, size, creeper, shield);
        if (isValidFlankBlock(level, brain.mob, primary.f_82479_, primary.f_82480_, primary.f_82481_)) {
            return primary;
        }

        // Adding one to the index flips its parity, so in squads of two or more the alternate
        // lands on the other side even though the negated side only matters for a solo mob.
        Vec3 alternate = computePincerFlankPoint(target.m_20182_(), target.m_6080_(), -side, brain.squadIndex + 1, size, creeper, shield);
        if (isValidFlankBlock(level, brain.mob, alternate.f_82479_, alternate.f_82480_, alternate.f_82481_)) {
            return alternate;
        }

        return primary;
    }

    /**
     * Probes the block under the point (with Direction.UP), the block at the point, one or two
     * blocks above for taller mobs, and the neighbours for wider mobs. Each probe applies the same
     * m_60812_/m_83281_ shape test, and some also apply trapdoor and fluid-tag tests.
     */
    private static boolean isValidFlankBlock(Level level, Mob mob, double x, double y, double z) {
        int bx = Mth.m_14107_(x);
        int by = Mth.m_14107_(y);
        int bz = Mth.m_14107_(z);

        // The floor probe fails on the m_60783_ test or on an open trapdoor as
        // Movement.isOpenTrapdoor reports it.
        FLANK_CURSOR.m_122178_(bx, by - 1, bz);
        BlockState floor = level.m_8055_(FLANK_CURSOR);
        if (!floor.m_60783_(level, FLANK_CURSOR, Direction.UP) || Movement.isOpenTrapdoor(floor)) {
            return false;
        }

        FLANK_CURSOR.m_122178_(bx, by, bz);
        BlockState feet = level.m_8055_(FLANK_CURSOR);
        if (!feet.m_60812_(level, FLANK_CURSOR).m_83281_() || Movement.isOpenTrapdoor(feet)
                || level.m_6425_(FLANK_CURSOR).m_205070_(FluidTags.f_13132_)) {
            return false;
        }

        // When m_20206_ exceeds 0.8, the block above the feet gets the same shape and fluid tests
        // as the feet; beyond 2.1 a third block is tested, by shape only.
        if (mob.m_20206_() > 0.8f) {
            FLANK_CURSOR.m_122178_(bx, by + 1, bz);
            if (!level.m_8055_(FLANK_CURSOR).m_60812_(level, FLANK_CURSOR).m_83281_()
                    || level.m_6425_(FLANK_CURSOR).m_205070_(FluidTags.f_13132_)) {
                return false;
            }
        }

        if (mob.m_20206_() > 2.1f) {
            FLANK_CURSOR.m_122178_(bx, by + 2, bz);
            if (!level.m_8055_(FLANK_CURSOR).m_60812_(level, FLANK_CURSOR).m_83281_()) return false;
        }

        // When m_20205_ exceeds 1.4, at least two of the four horizontal neighbours must pass the
        // shape test both at feet level and one block up; fewer rejects the spot.
        if (mob.m_20205_() > 1.4f) {
            int openNeighbours = 0;
            for (int i = 0; i < HORIZONTAL_DIRS.length; i++) {
                Direction dir = HORIZONTAL_DIRS[i];
                int cx = bx + dir.m_122429_();
                int cz = bz + dir.m_122431_();
                FLANK_CURSOR.m_122178_(cx, by, cz);
                if (!level.m_8055_(FLANK_CURSOR).m_60812_(level, FLANK_CURSOR).m_83281_()) continue;
                FLANK_CURSOR.m_122178_(cx, by + 1, cz);
                if (level.m_8055_(FLANK_CURSOR).m_60812_(level, FLANK_CURSOR).m_83281_()) openNeighbours++;
            }
            if (openNeighbours < 2) return false;
        }

        return true;
    }

    /**
     * In a squad of two or more, even squadIndex goes to side +1 and odd to -1, ignoring
     * naturalSide; a solo mob uses the sign of naturalSide, with 0 counting as +1.
     */
    public static Vec3 computePincerFlankPoint(Vec3 targetPos, float targetHeadYaw, int naturalSide, int squadIndex,
            int squadSize, boolean explosive, boolean shield) {
        int roleSign = naturalSide >= 0 ? 1 : -1;
        int side = squadSize >= 2 ? ((squadIndex & 1) == 0 ? 1 : -1) : roleSign;
        double angle;
        double dist;
        // Explosive mobs without a shield go to 150 degrees at 2 blocks. Shield flanks alternate
        // 120 and 135 degrees every two indices at 2.15 blocks. Others cycle through 95, 120 and
        // 145 degrees at 3 blocks, so index 4 gets 95 + 25 * (4 % 3) = 120.
        if (explosive && !shield) {
            angle = side * 150;
            dist = 2.0;
        } else if (shield) {
            angle = side * (120 + 15 * (Math.max(0, squadIndex / 2) % 2));
            dist = 2.15;
        } else {
            angle = side * (95 + 25 * (squadIndex % 3));
            dist = 3.0;
        }
        // The signed angle, in degrees relative to targetHeadYaw, goes to AIUtil.orbitPoint
        // together with the distance.
        return AIUtil.orbitPoint(targetPos, targetHeadYaw, angle, dist);
    }

    /**
     * One archer keeps the base azimuth, two get -48 and +48 degrees, and larger squads spread the
     * ranks evenly across a spread of 42 degrees plus 10 per extra member, capped at 75; ranks are
     * clamped into range. Squad 4, rank 1 gives frac -1/3 and spread 62, an offset of about -20.7
     * degrees.
     */
    public static double crossfireAzimuthRadians(double baseAzimuthRad, int archerRank, int squadSize) {
        if (squadSize <= 1) return baseAzimuthRad;
        int myRank = Math.max(0, Math.min(squadSize - 1, archerRank));
        if (squadSize == 2) {
            double sep = Math.toRadians(48);
            return baseAzimuthRad + (myRank == 0 ? -sep : sep);
        }
        double frac = (2.0 * myRank) / (squadSize - 1) - 1.0;
        double totalSpread = Math.toRadians(Math.min(75, 42 + 10 * (squadSize - 2)));
        return baseAzimuthRad + frac * totalSpread;
    }

    public static double scoreFiringPosition(double candidateDist, double optimalDist, double heightDiff,
            boolean hasEyeLos, boolean hasLowerBodyCover, boolean inDanger, double nearestAlliedAngleCos) {
        // Positions without eye sight, or in danger, get -1000 so they rank far below ordinary
        // scores.
        if (!hasEyeLos || inDanger) return -1000.0;
        // Starts at 2 minus 0.14 per block off the optimal distance and penalises spots under 4.5
        // blocks. Height adds 0.32 per block up to 4, and depth beyond 1 block costs 0.12 per
        // block. Cover adds 0.65. An ally-angle cosine below 0.8 earns a bonus, while one above
        // 0.9 costs up to 0.45. At 10 blocks against an optimal 12, 2 blocks up, with cover and
        // cosine 0: 1.72 + 0.64 + 0.65 + 0.5 = 3.51.
        double score = 2.0 - ((0.14 * Math.abs(candidateDist - optimalDist)));
        if (candidateDist < 4.5) score -= 0.45 * (4.5 - candidateDist);
        if (heightDiff > 0) score += 0.32 * Math.min(4.0, heightDiff);
        else if (heightDiff < -1.0) score += 0.12 * Math.max(-4.0, heightDiff);
        if (hasLowerBodyCover) score += 0.65;
        if (nearestAlliedAngleCos < 0.8) {
            score += 0.5 * (1.0 - Math.max(-1.0, nearestAlliedAngleCos));
        } else if (nearestAlliedAngleCos > 0.9) {
            score -= 0.45 * ((nearestAlliedAngleCos - 0.9) / 0.1);
        }
        return score;
    }

    /**
     * Looks for a ranged squad mate on the same target, with squadIndex no higher than this mob's,
     * standing in nearly the same horizontal direction from the target (cosine above 0.9). Returns
     * false when this mob is within 0.001 of the target, where no direction exists.
     */
    private static boolean hasClusteredSquadArcher(MobBrain brain, LivingEntity target) {
        if (brain.squad == null) return false;
        double toTx = brain.mob.m_20185_() - target.m_20185_();
        double toTz = brain.mob.m_20189_() - target.m_20189_();
        double toDist = Math.sqrt(toTx * toTx + toTz * toTz);
        if (toDist < 1.0E-3) return false;
        double ux = toTx / toDist;
        double uz = toTz / toDist;
        for (int i = 0, n = brain.squad.members.size(); i < n; i++) {
            MobBrain a = brain.squad.members.get(i);
            // This mob and removed members are skipped; only mates with an equal or lower index
            // count, so in a lined-up pair the higher-indexed archer is the one that repositions.
            if (a == brain || a.removed) {
                continue;
            }
            if (a.style != CombatStyle.RANGED || a.mob.m_5448_() != target || a.squadIndex > brain.squadIndex) {
                continue;
            }
            double adx = a.mob.m_20185_() - target.m_20185_();
            double adz = a.mob.m_20189_() - target.m_20189_();
            double al = Math.sqrt(adx * adx + adz * adz);
            // A mate standing on the target has no direction and is ignored rather than divided by
            // zero.
            if (al < 1.0E-3) continue;
            if ((ux * adx + uz * adz) / al > 0.9) return true;
        }
        return false;
    }

    private TacticalPlanner() {
    }
}
