/*
 * Decides which dropped items a humanoid mob should fetch and equip, and keeps its hands and
 * attack goals consistent afterward. tickCombat and tickIdle run a scan at most every 10 ticks.
 * scanAndRouteToGroundItem first looks for headwear for sun-sensitive undead, then scores each
 * nearby item with the boolean decision functions, stores the nearest qualifying item's entity id
 * in brain.scavengeItemId, and either equips it or routes the mob toward it. On ticks between
 * scans, tickActiveItemPickup retries the pickup by that id. Pickups and hand swaps call
 * syncWeaponGoals so skeleton and pillager goal sets follow the main-hand weapon, and a static
 * block cursor is shared by every hazard check.
 */
package com.galnefen.species;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pickup engine for scavenging humanoids. Provides functions to score ground items for upgrades,
 * swap hands on demand, handle sun-protective headwear, and react inside active combat loops.
 *
 * <p>All pickup paths write through {@code Mob.m_8061_}. Hot paths ({@link #tickCombat},
 * {@link #tickIdle}, {@link #scanAndRouteToGroundItem}) scan with {@code m_9236_().m_45976_}
 * bounding-box queries and block-tag hazard checks.
 */
public final class EquipmentScavenger {

    /** evaluateGroundItemUpgradeKind return codes. */
    public static final int SCAVENGE_NONE = 0;
    /**
     * The code values carry no ranking: scanAndRouteToGroundItem keeps whichever qualifying item
     * is nearest, whatever its code.
     */
    public static final int SCAVENGE_STANDARD_UPGRADE = 1;
    public static final int SCAVENGE_OFFHAND_UTILITY = 2;
    public static final int SCAVENGE_DUAL_WIELD_COMPLEMENT = 3;

    /** decideDualHandSwap return codes. */
    public static final int SWAP_NONE = 0;
    /**
     * updateCombatDualHandSwap performs the same full hand swap for every non-zero code, so the
     * value only records which rule fired.
     */
    public static final int SWAP_TO_MELEE = 1;
    public static final int SWAP_TO_RANGED = 2;
    public static final int SWAP_TO_AXE_BREAKER = 3;
    public static final int SWAP_TO_SWORD_DPS = 4;

    /** Reused cursor for block polling — single-thread execution. */
    private static final BlockPos.MutableBlockPos ITEM_CURSOR = new BlockPos.MutableBlockPos();

    private EquipmentScavenger() {}

    /** True iff {@code stack} is equippable in the head slot. */
    public static boolean isSunProtectiveHeadwear(ItemStack stack) {
        return stack != null
                && !stack.m_41619_()
                && net.minecraft.world.entity.Mob.m_147233_(stack)
                        == net.minecraft.world.entity.EquipmentSlot.HEAD;
    }

    /** Decides whether a sun-exposed undead scavenges a dropped headwear item. */
    public static boolean shouldScavengeSunHeadwear(
            boolean isSunSensitiveUndead,
            boolean isDay,
            boolean headSlotEmpty,
            double headDurabilityRatio,
            boolean candidateIsHeadwear,
            double distToItem,
            boolean hasLineOfSightToItem,
            boolean itemInHazard) {
        // Every condition must hold, and the head slot counts as open when it is empty or has less
        // than 20% durability left. Example: ratio 0.15, item 9 blocks away, visible and not in a
        // hazard, by day gives true; the same item 10.5 blocks away gives false.
        return isSunSensitiveUndead
                && isDay
                && candidateIsHeadwear
                && hasLineOfSightToItem
                && !itemInHazard
                && distToItem <= 10.0
                && (headSlotEmpty || headDurabilityRatio < 0.2);
    }

    /** Evaluates candidate compatibility with hand slots. Returns single SCAVENGE_* code. */
    public static int evaluateGroundItemUpgradeKind(
            boolean canScavenge,
            boolean mainHandEmpty,
            boolean offHandEmpty,
            boolean candidateIsBetterMainWeapon,
            boolean candidateIsComplementaryWeapon,
            boolean candidateIsBetterArmor,
            boolean candidateIsShieldOrTotem,
            double distToItem,
            boolean itemInHazard) {
        // The scan box is square, so at radius 8 its corners lie about 11.3 blocks away
        // horizontally; this 8.0 cap trims such items out.
        if (!canScavenge || itemInHazard || distToItem > 8.0) return SCAVENGE_NONE;
        // Checked before the off-hand cases, so an item that is both an upgrade and an off-hand
        // candidate is reported as a standard upgrade.
        if (candidateIsBetterMainWeapon || candidateIsBetterArmor) return SCAVENGE_STANDARD_UPGRADE;
        // Shields and totems only count while the off hand is empty; with an occupied off hand
        // they fall through to SCAVENGE_NONE.
        if (offHandEmpty && candidateIsShieldOrTotem) return SCAVENGE_OFFHAND_UTILITY;
        // A complement needs something in the main hand to pair with and a free off hand to
        // receive it.
        if (!mainHandEmpty && offHandEmpty && candidateIsComplementaryWeapon)
            return SCAVENGE_DUAL_WIELD_COMPLEMENT;
        return SCAVENGE_NONE;
    }

    /** Picks the hand swap suited to the current fight. Returns a single SWAP_* code. */
    public static int decideDualHandSwap(
            boolean mainIsRanged,
            boolean offIsMelee,
            boolean mainIsMelee,
            boolean offIsRanged,
            boolean mainIsSword,
            boolean offIsAxe,
            boolean mainIsAxe,
            boolean offIsSword,
            boolean targetBlockingWithShield,
            double distToTarget,
            boolean isUnderwater,
            boolean inTightEnclosure) {
        // Rules are tried in order and the first match wins. Melee is chosen underwater, within
        // 2.5, or within 2.8 when enclosed. Example: target at 2.7 in a tight enclosure gives
        // SWAP_TO_MELEE, while the same distance in the open falls through.
        if (mainIsRanged
                && offIsMelee
                && (isUnderwater || distToTarget <= 2.5 || (distToTarget <= 2.8 && inTightEnclosure)))
            return SWAP_TO_MELEE;
        // Between 2.5 and 3.8 neither the melee nor the ranged rule fires, so a mob in that band
        // keeps its current hands instead of swapping back and forth.
        if (mainIsMelee && offIsRanged && !isUnderwater && distToTarget >= 3.8) return SWAP_TO_RANGED;
        // The axe comes forward only against a target that is blocking and within 4.0.
        if (mainIsSword && offIsAxe && targetBlockingWithShield && distToTarget <= 4.0)
            return SWAP_TO_AXE_BREAKER;
        // Once the target stops blocking, the sword returns at any distance.
        if (mainIsAxe && offIsSword && !targetBlockingWithShield) return SWAP_TO_SWORD_DPS;
        return SWAP_NONE;
    }

    // ───────────────────────── Minecraft entity wrappers ─────────────────────────

    /** True iff the weapon kind matches one the mob kind can fire. */
    public static boolean canMobUseProjectileWeapon(
            boolean isSkeletonNotWither,
            boolean isPillagerOrPiglin,
            boolean isDrowned,
            boolean isBow,
            boolean isCrossbow,
            boolean isTrident) {
        // Each weapon kind pairs with exactly one mob group: bow with skeletons, crossbow with
        // pillagers or piglins, trident with drowned.
        return (isBow && isSkeletonNotWither)
                || (isCrossbow && isPillagerOrPiglin)
                || (isTrident && isDrowned);
    }

    /**
     * Derives the mob-group flags from entity classes. Wither skeletons are excluded from the
     * skeleton group, so they never qualify for a bow. A null mob, null stack or empty stack gives
     * false.
     */
    public static boolean canMobUseProjectileWeapon(Mob mob, ItemStack stack) {
        if (mob == null || stack == null || stack.m_41619_()) return false;
        net.minecraft.world.item.Item item = stack.m_41720_();
        boolean isSkeletonNotWither =
                mob instanceof net.minecraft.world.entity.monster.AbstractSkeleton
                        && !(mob instanceof net.minecraft.world.entity.monster.WitherSkeleton);
        boolean isPillagerOrPiglin =
                mob instanceof net.minecraft.world.entity.monster.Pillager
                        || mob instanceof net.minecraft.world.entity.monster.piglin.Piglin;
        boolean isDrowned = mob instanceof net.minecraft.world.entity.monster.Drowned;
        return canMobUseProjectileWeapon(
                isSkeletonNotWither,
                isPillagerOrPiglin,
                isDrowned,
                item instanceof net.minecraft.world.item.BowItem,
                item instanceof net.minecraft.world.item.CrossbowItem,
                item instanceof net.minecraft.world.item.TridentItem);
    }

    /** True if a usable ranged weapon is in the main hand, or in the off hand with no melee weapon in the main. */
    public static boolean isActivelyHoldingRangedWeapon(Mob mob) {
        // The main hand is checked first. An off-hand ranged weapon only counts when the main hand
        // holds no melee weapon. Example: sword in main and bow in off gives false, while an empty
        // main hand with a usable off-hand crossbow gives true.
        ItemStack main = mob.m_21205_();
        if (main.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem
                && canMobUseProjectileWeapon(mob, main)) return true;
        ItemStack off = mob.m_21206_();
        return off.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem
                && canMobUseProjectileWeapon(mob, off)
                && !isMeleeWeapon(main);
    }

    /** Identifies if {@code stack} is a sword, axe or trident. */
    public static boolean isMeleeWeapon(ItemStack stack) {
        // Tridents count as melee here for every mob. isBetterMainWeapon applies the Drowned-only
        // restriction separately.
        if (stack == null || stack.m_41619_()) return false;
        net.minecraft.world.item.Item item = stack.m_41720_();
        return item instanceof net.minecraft.world.item.SwordItem
                || item instanceof net.minecraft.world.item.AxeItem
                || item instanceof net.minecraft.world.item.TridentItem;
    }

    /** Identifies projectile weapons. */
    public static boolean isRangedProjectileWeapon(ItemStack stack) {
        // Any ProjectileWeaponItem qualifies regardless of who holds it; callers pair this with
        // canMobUseProjectileWeapon to test usability.
        return stack != null
                && !stack.m_41619_()
                && stack.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem;
    }

    /** True if {@code stack} is a totem or a shield, for offhand setups. */
    public static boolean isShieldOrTotem(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        return stack.m_150930_(net.minecraft.world.item.Items.f_42747_)
                || stack.m_41720_() instanceof net.minecraft.world.item.ShieldItem;
    }

    /** True iff {@code mob} is an adult humanoid scavenger. */
    public static boolean isHumanoidScavenger(Mob mob) {
        // For these four families only adults scavenge.
        if (mob instanceof net.minecraft.world.entity.monster.Zombie
                || mob instanceof net.minecraft.world.entity.monster.AbstractSkeleton
                || mob instanceof net.minecraft.world.entity.monster.Pillager
                || mob instanceof net.minecraft.world.entity.monster.Vindicator) {
            return !mob.m_6162_();
        }
        if (mob instanceof net.minecraft.world.entity.monster.piglin.Piglin piglin) {
            // Piglins must also pass three further tests: m_34666_ must be false, the brain memory
            // f_26336_ must be absent, and the off hand must not hold Items.f_42417_. Any one of
            // them failing excludes the piglin.
            return !piglin.m_6162_()
                    && !piglin.m_34666_()
                    && !piglin.m_6274_()
                            .m_21874_(
                                    net.minecraft.world.entity.ai.memory.MemoryModuleType
                                            .f_26336_)
                    && !piglin.m_21206_().m_150930_(net.minecraft.world.item.Items.f_42417_);
        }
        // Every other mob type never scavenges.
        return false;
    }

    /**
     * Swaps main/off-hand items, carrying each item's scavenged flag and drop chance with it,
     * and triggers MobBrain goal re-scans.
     */
    public static void swapHandsPreservingDropChances(MobBrain brain) {
        if (brain == null) return;
        Mob mob = brain.mob;
        // When m_6117_ reports true, m_5810_ is called while the old items are still in their
        // hands.
        if (mob.m_6117_()) mob.m_5810_();
        long now = mob.m_9236_().m_46467_();

        // Both hands are read and copied before either is written. Reading the main hand after the
        // first write would return the off-hand item.
        ItemStack mainCopy = mob.m_21205_().m_41777_();
        ItemStack offCopy = mob.m_21206_().m_41777_();

        // The scavenged flags follow their items to the opposite hand.
        boolean wasMainScavenged = brain.mainHandScavenged;
        boolean wasOffScavenged = brain.offHandScavenged;
        brain.mainHandScavenged = wasOffScavenged;
        brain.offHandScavenged = wasMainScavenged;

        mob.m_8061_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, offCopy);
        mob.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, mainCopy);
        // Each hand's drop chance is rebuilt from its new flag: 2.0 for a scavenged item, 0.085
        // for one the mob already had.
        mob.m_21409_(
                net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                brain.mainHandScavenged ? 2.0f : 0.085f);
        mob.m_21409_(
                net.minecraft.world.entity.EquipmentSlot.OFFHAND,
                brain.offHandScavenged ? 2.0f : 0.085f);

        // This stamp drives the 15-tick cooldown checked in updateCombatDualHandSwap.
        brain.lastHandSwapTick = now;
        // Goals are resynced to the new main hand first, and the style is then recomputed from the
        // swapped hands.
        syncWeaponGoals(brain, mob);
        brain.style = brain.computeStyle();
        // A MELEE style combined with KITE or REPOSITION is replaced with ENGAGE, stamped with the
        // current tick.
        if (brain.style == CombatStyle.MELEE
                && (brain.tactic == Tactic.KITE || brain.tactic == Tactic.REPOSITION)) {
            brain.setTactic(Tactic.ENGAGE, now);
        }
        // Zeroes the goal rescan schedule, as the goal-changing paths of syncWeaponGoals also do.
        brain.nextGoalRescan = 0L;
    }

    /** Swaps a usable ranged weapon back into the main hand when it sits in the off hand. */
    public static void restoreRangedMainHandIfSwapped(MobBrain brain) {
        if (brain == null) return;
        Mob mob = brain.mob;
        // Only RangedAttackMob instances other than wither skeletons are considered.
        if (!(mob instanceof net.minecraft.world.entity.monster.RangedAttackMob)
                || mob instanceof net.minecraft.world.entity.monster.WitherSkeleton) return;
        ItemStack main = mob.m_21205_();
        ItemStack off = mob.m_21206_();
        // Swaps only when the off hand holds a weapon this mob can fire and the main hand holds no
        // projectile weapon at all. Example: a skeleton with a sword in main and a bow in off
        // swaps; one with an unusable crossbow in main does not.
        if (isRangedProjectileWeapon(off)
                && canMobUseProjectileWeapon(mob, off)
                && !isRangedProjectileWeapon(main)) {
            swapHandsPreservingDropChances(brain);
        }
    }

    /** Adds or removes melee and ranged attack goals to match the weapon in the main hand. */
    public static void syncWeaponGoals(MobBrain brain, Mob mob) {
        // Skeleton branch. A melee main hand with a bow in the off hand switches the skeleton to
        // melee, and a bow in the main hand switches it back. Any other hand combination leaves
        // both the goals and hasMeleeGoal untouched.
        if (mob instanceof net.minecraft.world.entity.monster.AbstractSkeleton skel
                && !(mob instanceof net.minecraft.world.entity.monster.WitherSkeleton)) {
            ItemStack main = skel.m_21205_();
            ItemStack off = skel.m_21206_();

            if (isMeleeWeapon(main) && off.m_41720_() instanceof net.minecraft.world.item.BowItem) {
                // Any bow-attack goal for which m_7620_ holds is sent m_8041_ before it is removed
                // from the available-goal set.
                skel.f_21345_
                        .m_148105_()
                        .removeIf(
                                g -> {
                                    if (g.m_26015_()
                                            instanceof
                                            net.minecraft.world.entity.ai.goal
                                                            .RangedBowAttackGoal) {
                                        if (g.m_7620_()) g.m_8041_();
                                        return true;
                                    }
                                    return false;
                                });

                // The existence check keeps repeated calls from stacking duplicate melee goals; a
                // new one is added at priority 4 with speed 1.2.
                boolean hasMelee = false;
                for (WrappedGoal g : skel.f_21345_.m_148105_()) {
                    if (g.m_26015_()
                            instanceof
                            net.minecraft.world.entity.ai.goal.MeleeAttackGoal) {
                        hasMelee = true;
                        break;
                    }
                }
                if (!hasMelee) {
                    skel.f_21345_.m_25352_(
                            4,
                            new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(
                                    skel, 1.2, false));
                }
                brain.hasMeleeGoal = true;
                brain.nextGoalRescan = 0L;
            } else if (main.m_41720_() instanceof net.minecraft.world.item.BowItem) {
                // The reverse case: melee goals are stopped and removed, and skel.m_32164_ is
                // called.
                skel.f_21345_
                        .m_148105_()
                        .removeIf(
                                g -> {
                                    if (g.m_26015_()
                                            instanceof
                                            net.minecraft.world.entity.ai.goal
                                                            .MeleeAttackGoal) {
                                        if (g.m_7620_()) g.m_8041_();
                                        return true;
                                    }
                                    return false;
                                });
                brain.hasMeleeGoal = false;
                skel.m_32164_();
                brain.nextGoalRescan = 0L;
            }
        } else if (mob instanceof net.minecraft.world.entity.monster.Pillager pillager) {
            ItemStack main = pillager.m_21205_();
            if (isMeleeWeapon(main)) {
                pillager.f_21345_
                        .m_148105_()
                        .removeIf(
                                g -> {
                                    if (g.m_26015_()
                                            instanceof
                                            net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal) {
                                        if (g.m_7620_()) g.m_8041_();
                                        return true;
                                    }
                                    return false;
                                });
                boolean hasMelee = false;
                for (WrappedGoal g : pillager.f_21345_.m_148105_()) {
                    if (g.m_26015_()
                            instanceof
                            net.minecraft.world.entity.ai.goal.MeleeAttackGoal) {
                        hasMelee = true;
                        break;
                    }
                }
                if (!hasMelee) {
                    pillager.f_21345_.m_25352_(
                            2,
                            new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(
                                    pillager, 1.15, false));
                }
                brain.hasMeleeGoal = true;
                brain.nextGoalRescan = 0L;
            } else if (main.m_41720_() instanceof net.minecraft.world.item.CrossbowItem) {
                pillager.f_21345_
                        .m_148105_()
                        .removeIf(
                                g -> {
                                    if (g.m_26015_()
                                            instanceof
                                            net.minecraft.world.entity.ai.goal.MeleeAttackGoal) {
                                        if (g.m_7620_()) g.m_8041_();
                                        return true;
                                    }
                                    return false;
                                });
                // The crossbow goal is re-added at priority 3 (speed 1.0, range 8.0) only when it
                // is missing, so repeated calls never duplicate it.
                boolean hasCrossbow = false;
                for (WrappedGoal g : pillager.f_21345_.m_148105_()) {
                    if (g.m_26015_()
                            instanceof
                            net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal) {
                        hasCrossbow = true;
                        break;
                    }
                }
                if (!hasCrossbow) {
                    pillager.f_21345_.m_25352_(
                            3,
                            new net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal<>(
                                    pillager, 1.0, 8.0f));
                }
                brain.hasMeleeGoal = false;
                brain.nextGoalRescan = 0L;
            }
        }
    }

    /** Swaps hands mid-fight when both hands hold items and the other hand suits the situation better. */
    public static void updateCombatDualHandSwap(MobBrain brain, LivingEntity target, double dist, long now) {
        Mob mob = brain.mob;
        // Cooldown of 15 ticks between swaps. Example: last swap at tick 100 skips ticks 101 to
        // 114, and tick 115 may swap again.
        if (!isHumanoidScavenger(mob) || now - brain.lastHandSwapTick < 15L) return;
        ItemStack main = mob.m_21205_();
        ItemStack off = mob.m_21206_();
        // A swap needs items in both hands; with one hand empty it would only move a single item
        // across.
        if (main.m_41619_() || off.m_41619_()) return;

        boolean mainRanged = isRangedProjectileWeapon(main) && canMobUseProjectileWeapon(mob, main);
        boolean offMelee = isMeleeWeapon(off);
        boolean mainMelee = isMeleeWeapon(main);
        boolean offRanged = isRangedProjectileWeapon(off) && canMobUseProjectileWeapon(mob, off);
        boolean mainSword = main.m_41720_() instanceof net.minecraft.world.item.SwordItem;
        boolean offAxe = off.m_41720_() instanceof net.minecraft.world.item.AxeItem;
        boolean mainAxe = main.m_41720_() instanceof net.minecraft.world.item.AxeItem;
        boolean offSword = off.m_41720_() instanceof net.minecraft.world.item.SwordItem;
        boolean underwater = mob.m_5842_();
        // Ceiling clearance is only probed within 2.9 of the target, which covers the 2.8
        // enclosed-melee rule in decideDualHandSwap. A clearance of 2.2 or less counts as tight.
        boolean tightEnclosure =
                dist <= 2.9
                        && SkeletonSpecialist.measureCeilingClearance(
                                        mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_())
                                <= 2.2;
        // Counts as blocking only with Cfg.shieldAware enabled, target.m_21254_() true, and
        // AIUtil.facing(target, mob) above 0.35.
        boolean blocking = Cfg.shieldAware && target.m_21254_() && AIUtil.facing(target, mob) > 0.35;

        int swap =
                decideDualHandSwap(
                        mainRanged,
                        offMelee,
                        mainMelee,
                        offRanged,
                        mainSword,
                        offAxe,
                        mainAxe,
                        offSword,
                        blocking,
                        dist,
                        underwater,
                        tightEnclosure);
        // Every non-zero code leads to the same full swap.
        if (swap != SWAP_NONE) swapHandsPreservingDropChances(brain);
    }

    /** Tick loop inside active combat scanning boundaries. */
    public static void tickCombat(MobBrain brain, LivingEntity target, boolean los, long now) {
        Mob mob = brain.mob;
        if (!mob.m_6084_() || !isHumanoidScavenger(mob)) return;
        // m_20280_ returns a squared distance, so its root gives the blocks compared below.
        double dist = Math.sqrt(mob.m_20280_(target));
        updateCombatDualHandSwap(brain, target, dist, now);

        // Within 3.2 of the target no new scan starts, and the combat scan uses a smaller radius
        // (6) than the idle scan (8). Example: at distance 5 with nextScavengeScanTick 195 and now
        // 200, a scan runs and the next is due at 210.
        if (dist > 3.2 && now >= brain.nextScavengeScanTick) {
            brain.nextScavengeScanTick = now + 10L;
            scanAndRouteToGroundItem(brain, 6.0, now);
        } else if (brain.scavengeItemId != -1) {
            tickActiveItemPickup(brain, now);
        }
    }

    /** Tick loop inside passive searching bounds. */
    public static void tickIdle(MobBrain brain, long now) {
        Mob mob = brain.mob;
        if (!mob.m_6084_() || !isHumanoidScavenger(mob)) return;
        // Same throttle as in combat, but with no distance gate and the wider radius of 8.
        if (now >= brain.nextScavengeScanTick) {
            brain.nextScavengeScanTick = now + 10L;
            scanAndRouteToGroundItem(brain, 8.0, now);
        } else if (brain.scavengeItemId != -1) {
            tickActiveItemPickup(brain, now);
        }
    }

    /** Finds the closest dropped headwear a sun-sensitive undead should fetch by day. */
    public static ItemEntity findNearbySunHeadwear(MobBrain brain) {
        Mob mob = brain.mob;
        Level level = mob.m_9236_();
        // Nothing is fetched when the GameRules.f_46132_ rule is off.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return null;
        // Sun sensitivity and day are checked here, which is why shouldScavengeSunHeadwear later
        // receives true for both.
        if (!MobBrain.isSunSensitiveUndead(mob) || !level.m_46461_()) return null;

        ItemStack head = mob.m_6844_(EquipmentSlot.HEAD);
        boolean headEmpty = head.m_41619_();
        // Durability left is (m_41776_ − m_41773_) / m_41776_; for example 100 and 85 give 0.15.
        // An empty slot, an item failing m_41763_, or a non-positive m_41776_ counts as full
        // (1.0).
        double headDurRatio =
                headEmpty || !head.m_41763_() || head.m_41776_() <= 0
                        ? 1.0
                        : (double) (head.m_41776_() - head.m_41773_()) / head.m_41776_();
        // A helmet with 20% or more left stops the search before any entity query.
        if (!headEmpty && headDurRatio >= 0.2) return null;

        // The box extends 10 blocks horizontally and 3 vertically, matching the 10.0 distance cap
        // applied below.
        List<ItemEntity> items =
                level.m_45976_(ItemEntity.class, mob.m_20191_().m_82377_(10.0, 3.0, 10.0));
        ItemEntity best = null;
        double bestDistSqr = Double.MAX_VALUE;
        for (int i = 0, n = items.size(); i < n; i++) {
            ItemEntity ie = items.get(i);
            // Dead item entities and those for which m_32063_ holds are skipped.
            if (!ie.m_6084_() || ie.m_32063_()) continue;
            var stack = ie.m_32055_();
            if (!isSunProtectiveHeadwear(stack)) continue;
            // With a worn helmet, the replacement must not itself be low on durability; with an
            // empty head any headwear qualifies.
            if (!headEmpty && isLowDurabilityHeadwear(stack)) continue;

            double distSq = mob.m_20280_(ie);
            // 100 is 10 squared. Items no closer than the current best are skipped before the
            // costlier sight and hazard tests run.
            if (distSq >= bestDistSqr || distSq > 100.0) continue;
            double dist = Math.sqrt(distSq);

            boolean los = mob.m_21574_().m_148306_(ie);
            boolean hazard = isItemInHazard(brain, ie);
            // The constant true flags were already established above, so only the head state,
            // distance, sight and hazard decide here.
            if (shouldScavengeSunHeadwear(true, true, headEmpty, headDurRatio, true, dist, los, hazard)) {
                bestDistSqr = distSq;
                best = ie;
            }
        }
        return best;
    }

    private static void scanAndRouteToGroundItem(MobBrain brain, double radius, long now) {
        Mob mob = brain.mob;
        Level level = mob.m_9236_();
        // With the rule off, any pending target is cleared so tickActiveItemPickup stops retrying
        // it.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) {
            brain.scavengeItemId = -1;
            return;
        }

        // Sun headwear takes priority and ends the scan whether or not it is in reach.
        ItemEntity sunHelm = findNearbySunHeadwear(brain);
        if (sunHelm != null) {
            brain.scavengeItemId = sunHelm.m_19879_();
            // Passes SCAVENGE_STANDARD_UPGRADE, which the head branch of tryPickupIfInReach
            // ignores. If the item is out of reach, the mob is routed toward it at speed 1.25.
            if (!tryPickupIfInReach(brain, sunHelm, SCAVENGE_STANDARD_UPGRADE, now)) {
                mob.m_21573_()
                        .m_26519_(
                                sunHelm.m_20185_(),
                                sunHelm.m_20186_(),
                                sunHelm.m_20189_(),
                                1.25);
            }
            return;
        }

        ItemStack main = mob.m_21205_();
        ItemStack off = mob.m_21206_();
        boolean mainEmpty = main.m_41619_();
        boolean offEmpty = off.m_41619_();

        // Horizontal reach comes from the caller's radius, with a fixed 2.5 vertically.
        List<ItemEntity> items =
                level.m_45976_(
                        ItemEntity.class, mob.m_20191_().m_82377_(radius, 2.5, radius));
        ItemEntity bestItem = null;
        int bestKind = SCAVENGE_NONE;
        double bestDistSqr = Double.MAX_VALUE;

        for (int i = 0, n = items.size(); i < n; i++) {
            ItemEntity ie = items.get(i);
            if (!ie.m_6084_() || ie.m_32063_()) continue;
            var cand = ie.m_32055_();
            if (cand.m_41619_()) continue;
            // Piglins skip any item matching PiglinAi.f_34794_.
            if (mob instanceof Piglin && cand.m_150930_(net.minecraft.world.entity.monster.piglin.PiglinAi.f_34794_))
                continue;

            double distSq = mob.m_20280_(ie);
            // Only items closer than the current best are scored, so each accepted candidate is
            // nearer than the one before it.
            if (distSq >= bestDistSqr) continue;
            double dist = Math.sqrt(distSq);

            boolean hazard = isItemInHazard(brain, ie);
            boolean betterMain = isBetterMainWeapon(mob, cand, main);
            boolean betterArmor = isBetterArmor(mob, cand);
            boolean shieldOrTotem = isShieldOrTotem(cand);
            boolean complement = isComplementaryWeapon(mob, main, cand);

            int kind =
                    evaluateGroundItemUpgradeKind(
                            true,
                            mainEmpty,
                            offEmpty,
                            betterMain,
                            complement,
                            betterArmor,
                            shieldOrTotem,
                            dist,
                            hazard);
            // The sight test runs last, so it is only paid for items that already qualify.
            if (kind != SCAVENGE_NONE && mob.m_21574_().m_148306_(ie)) {
                bestDistSqr = distSq;
                bestItem = ie;
                bestKind = kind;
            }
        }

        if (bestItem != null) {
            brain.scavengeItemId = bestItem.m_19879_();
            if (!tryPickupIfInReach(brain, bestItem, bestKind, now)) {
                LivingEntity target = mob.m_5448_();
                // With no target the mob always walks to the item at speed 1.15. With a target, it
                // only walks when the target is more than 4 blocks away and the item is within 4.
                // Example: target at 25 squared and item at 9 squared routes at 1.22, while a
                // target at 9 squared does not.
                if (target == null) {
                    mob.m_21573_()
                            .m_26519_(
                                    bestItem.m_20185_(),
                                    bestItem.m_20186_(),
                                    bestItem.m_20189_(),
                                    1.15);
                } else {
                    if (mob.m_20280_(target) > 16.0 && bestDistSqr <= 16.0) {
                        mob.m_21573_()
                                .m_26519_(
                                        bestItem.m_20185_(),
                                        bestItem.m_20186_(),
                                        bestItem.m_20189_(),
                                        1.22);
                    }
                }
            }
        } else {
            // Clearing the id stops tickActiveItemPickup from retrying a stale item.
            brain.scavengeItemId = -1;
        }
    }

    private static void tickActiveItemPickup(MobBrain brain, long now) {
        // The stored id is resolved through brain.ai.level. A missing entity, a non-item entity or
        // a dead item clears the id.
        if (!(brain.ai.level.m_6815_(brain.scavengeItemId) instanceof ItemEntity ie)
                || !ie.m_6084_()) {
            brain.scavengeItemId = -1;
            return;
        }
        ItemStack cand = ie.m_32055_();
        ItemStack main = brain.mob.m_21205_();
        // The kind is re-derived without the upgrade tests, and anything that is not an off-hand
        // case falls back to SCAVENGE_STANDARD_UPGRADE. tryPickupIfInReach then applies its own
        // tests, and distance and hazard are not re-checked here.
        int kind =
                (isShieldOrTotem(cand) && brain.mob.m_21206_().m_41619_())
                        ? SCAVENGE_OFFHAND_UTILITY
                        : (isComplementaryWeapon(brain.mob, main, cand)
                                        && brain.mob.m_21206_().m_41619_())
                                ? SCAVENGE_DUAL_WIELD_COMPLEMENT
                                : SCAVENGE_STANDARD_UPGRADE;
        // The result is ignored, so on failure the id stays set and the pickup is retried on each
        // non-scan tick until the next scan replaces it.
        tryPickupIfInReach(brain, ie, kind, now);
    }

    /** Equips the item if it is within reach; returns true when it was picked up. */
    public static boolean tryPickupIfInReach(
            MobBrain brain, ItemEntity ie, int upgradeKind, long now) {
        Mob mob = brain.mob;
        // Dead item entities and those for which m_32063_ holds are never taken.
        if (!ie.m_6084_() || ie.m_32063_()) return false;

        double dx = ie.m_20185_() - mob.m_20185_();
        double dz = ie.m_20189_() - mob.m_20189_();
        double dy = Math.abs(ie.m_20186_() - mob.m_20186_());
        // Reach is 1.75 blocks horizontally (3.0625 is 1.75 squared) and 1.6 vertically. Example:
        // dx 1.2 and dz 1.2 give 2.88, which is in reach; dx 1.5 and dz 1.0 give 3.25, which is
        // not.
        if (dx * dx + dz * dz > 3.0625 || dy > 1.6) return false;

        var stack = ie.m_32055_();
        if (stack.m_41619_()) return false;
        // single comes from stack.m_255036_(1) and is what gets equipped; the ground entity is
        // only reduced in consumeOneFromItemEntity.
        var single = stack.m_255036_(1);
        var slot = Mob.m_147233_(single);

        // Headwear is handled first and replaces the worn piece when the head is empty, when
        // isBetterArmor agrees, or when the worn piece is low on durability and the candidate is
        // not. Any worn piece is handed to m_19983_ before it is overwritten.
        if (slot == EquipmentSlot.HEAD && isSunProtectiveHeadwear(single)) {
            ItemStack currentHead = mob.m_6844_(EquipmentSlot.HEAD);
            boolean canReplaceLowDur =
                    !currentHead.m_41619_()
                            && isLowDurabilityHeadwear(currentHead)
                            && !isLowDurabilityHeadwear(single);
            if (currentHead.m_41619_() || isBetterArmor(mob, single) || canReplaceLowDur) {
                if (!currentHead.m_41619_()) mob.m_19983_(currentHead);
                mob.m_8061_(EquipmentSlot.HEAD, single);
                mob.m_21409_(EquipmentSlot.HEAD, 2.0f);
                mob.m_21530_();
                consumeOneFromItemEntity(mob, ie);

                // Every successful branch clears the target id, resyncs goals and returns true.
                brain.scavengeItemId = -1;
                syncWeaponGoals(brain, mob);
                // The head slot changed, so the shelter state is refreshed against the current
                // target.
                brain.updateShelter(mob.m_5448_(), now);
                return true;
            }
        }

        // The off hand is re-checked because the kind may have been chosen on an earlier tick.
        if ((upgradeKind == SCAVENGE_OFFHAND_UTILITY || upgradeKind == SCAVENGE_DUAL_WIELD_COMPLEMENT)
                && mob.m_21206_().m_41619_()) {
            mob.m_8061_(EquipmentSlot.OFFHAND, single);
            mob.m_21409_(EquipmentSlot.OFFHAND, 2.0f);
            brain.offHandScavenged = true;
            mob.m_21530_();
            consumeOneFromItemEntity(mob, ie);

            brain.scavengeItemId = -1;
            syncWeaponGoals(brain, mob);
            brain.style = brain.computeStyle();
            brain.nextGoalRescan = 0L;
            return true;
        }

        // Armor slots only, and only when isBetterArmor approves. The previous piece is handed to
        // m_19983_ first.
        if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && isBetterArmor(mob, single)) {
            ItemStack currentArmor = mob.m_6844_(slot);
            if (!currentArmor.m_41619_()) mob.m_19983_(currentArmor);
            mob.m_8061_(slot, single);
            mob.m_21409_(slot, 2.0f);
            mob.m_21530_();
            consumeOneFromItemEntity(mob, ie);

            brain.scavengeItemId = -1;
            syncWeaponGoals(brain, mob);
            if (slot == EquipmentSlot.HEAD) brain.updateShelter(mob.m_5448_(), now);
            return true;
        }

        ItemStack currentMain = mob.m_21205_();
        if (isBetterMainWeapon(mob, single, currentMain)) {
            // A ranged main weapon displaced by a melee candidate moves into the empty off hand
            // and keeps its scavenged flag and matching drop chance.
            if (isRangedProjectileWeapon(currentMain)
                    && mob.m_21206_().m_41619_()
                    && isMeleeWeapon(single)) {
                mob.m_8061_(EquipmentSlot.OFFHAND, currentMain.m_41777_());
                mob.m_21409_(
                        EquipmentSlot.OFFHAND,
                        brain.mainHandScavenged ? 2.0f : 0.085f);
                brain.offHandScavenged = brain.mainHandScavenged;
            } else {
                // Otherwise the old main item is handed to m_19983_ only when it was scavenged; an
                // item the mob already had is simply overwritten.
                if (!currentMain.m_41619_() && brain.mainHandScavenged) mob.m_19983_(currentMain);
            }
            mob.m_8061_(EquipmentSlot.MAINHAND, single);
            mob.m_21409_(EquipmentSlot.MAINHAND, 2.0f);
            brain.mainHandScavenged = true;
            mob.m_21530_();
            consumeOneFromItemEntity(mob, ie);

            brain.scavengeItemId = -1;
            syncWeaponGoals(brain, mob);
            brain.style = brain.computeStyle();
            brain.nextGoalRescan = 0L;
            return true;
        }
        // Nothing matched, so the target id is left as it was.
        return false;
    }

    /** Takes one item from the ground stack, discarding the entity once it is empty. */
    private static void consumeOneFromItemEntity(Mob mob, ItemEntity ie) {
        // The m_21053_ and m_7938_ hooks run with the item entity while its stack still holds the
        // taken item.
        mob.m_21053_(ie);
        mob.m_7938_(ie, 1);
        var stack = ie.m_32055_();
        // One item is removed from the stack. An empty stack removes the entity through m_146870_;
        // otherwise the entity receives a copy of the reduced stack.
        stack.m_41774_(1);
        if (stack.m_41619_()) ie.m_146870_();
        else ie.m_32045_(stack.m_41777_());
    }

    /**
     * Under 20% durability left counts as low. Items failing m_41763_ or with a non-positive
     * m_41776_ are never low.
     */
    private static boolean isLowDurabilityHeadwear(ItemStack head) {
        return head.m_41763_()
                && head.m_41776_() > 0
                && (double) (head.m_41776_() - head.m_41773_()) / head.m_41776_() < 0.2;
    }

    /**
     * Valid pairs are a usable ranged main with a sword or axe, a sword main with an axe or usable
     * ranged weapon, and an axe main with a sword or usable ranged weapon. Any other main item,
     * such as a trident, never has a complement.
     */
    private static boolean isComplementaryWeapon(
            Mob mob, ItemStack main, ItemStack candidate) {
        if (main.m_41619_() || candidate.m_41619_()) return false;
        if (isRangedProjectileWeapon(main) && canMobUseProjectileWeapon(mob, main))
            return candidate.m_41720_()
                            instanceof net.minecraft.world.item.SwordItem
                    || candidate.m_41720_() instanceof net.minecraft.world.item.AxeItem;
        if (main.m_41720_() instanceof net.minecraft.world.item.SwordItem)
            return candidate.m_41720_()
                            instanceof net.minecraft.world.item.AxeItem
                    || (isRangedProjectileWeapon(candidate) && canMobUseProjectileWeapon(mob, candidate));
        if (main.m_41720_() instanceof net.minecraft.world.item.AxeItem)
            return candidate.m_41720_()
                            instanceof net.minecraft.world.item.SwordItem
                    || (isRangedProjectileWeapon(candidate) && canMobUseProjectileWeapon(mob, candidate));
        return false;
    }

    private static boolean isBetterMainWeapon(
            Mob mob, ItemStack candidate, ItemStack currentMain) {
        // Tridents count as melee candidates only for Drowned.
        boolean candMelee =
                isMeleeWeapon(candidate)
                        && !(candidate.m_41720_()
                                        instanceof net.minecraft.world.item.TridentItem
                                                && !(mob instanceof net.minecraft.world.entity.monster.Drowned));
        boolean candRanged = isRangedProjectileWeapon(candidate) && canMobUseProjectileWeapon(mob, candidate);
        if (!candMelee && !candRanged) return false;

        // A usable ranged main weapon is never displaced by a melee candidate.
        if (isRangedProjectileWeapon(currentMain)
                && canMobUseProjectileWeapon(mob, currentMain)
                && candMelee) return false;
        // An empty main hand accepts any candidate that passed the checks above.
        if (currentMain.m_41619_()) return true;
        // A ranged candidate never replaces a non-ranged main item; it can only enter as an
        // off-hand complement.
        if (candRanged && !isRangedProjectileWeapon(currentMain)) return false;

        // The candidate needs more than 0.5 extra score. Example: 7.0 against 6.0 is better, but
        // 6.4 against 6.0 is not.
        return getAttackDamageScore(candidate) > getAttackDamageScore(currentMain) + 0.5;
    }

    private static double getAttackDamageScore(ItemStack stack) {
        // Adds up the amounts of the main-hand modifiers for attribute f_22281_, whatever their
        // operation. An item with no such modifiers scores 0.0.
        Collection<AttributeModifier> mods =
                stack.m_41638_(EquipmentSlot.MAINHAND)
                        .get(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_);
        double total = 0.0;
        for (AttributeModifier mod : mods) total += mod.m_22218_();
        return total;
    }

    private static boolean isBetterArmor(Mob mob, ItemStack candidate) {
        // Only ArmorItem candidates qualify. m_40404_ is compared first and m_40405_ breaks ties.
        // Example: 3 and 0 beats 2 and 5, and 2 and 1 beats 2 and 0. A worn non-ArmorItem is
        // always replaceable.
        if (!(candidate.m_41720_() instanceof net.minecraft.world.item.ArmorItem candArmor))
            return false;
        EquipmentSlot slot = candArmor.m_40402_();
        ItemStack current = mob.m_6844_(slot);
        if (current.m_41619_()) return true;
        if (current.m_41720_() instanceof net.minecraft.world.item.ArmorItem curArmor) {
            if (candArmor.m_40404_() != curArmor.m_40404_())
                return candArmor.m_40404_() > curArmor.m_40404_();
            return candArmor.m_40405_() > curArmor.m_40405_();
        }
        return true;
    }

    // ── Hazard checks: blocks and fluids at and below the item, then known dangers ──

    public static boolean isItemInHazard(MobBrain brain, ItemEntity ie) {
        // Checks the item's own block, then the block beneath it, then the configured danger
        // registry, and returns true on the first hit.
        Level level = ie.m_9236_();

        // The item's coordinates are floored to the block that contains it.
        int bx = Mth.m_14107_(ie.m_20185_());
        int by = Mth.m_14107_(ie.m_20186_());
        int bz = Mth.m_14107_(ie.m_20189_());
        // The shared static cursor is repositioned on every call, so no earlier position carries
        // over.
        ITEM_CURSOR.m_122178_(bx, by, bz);

        BlockState at = level.m_8055_(ITEM_CURSOR);
        // The item's own block is hazardous when it carries tag f_13076_, is one of the five
        // listed blocks, or holds fluid with tag f_13132_.
        if (at.m_204336_(BlockTags.f_13076_)
                || at.m_60713_(net.minecraft.world.level.block.Blocks.f_49991_)
                || at.m_60713_(net.minecraft.world.level.block.Blocks.f_50128_)
                || at.m_60713_(net.minecraft.world.level.block.Blocks.f_50685_)
                || at.m_60713_(net.minecraft.world.level.block.Blocks.f_50070_)
                || at.m_60713_(net.minecraft.world.level.block.Blocks.f_152499_)
                || level.m_6425_(ITEM_CURSOR).m_205070_(FluidTags.f_13132_)) {
            return true;
        }

        // The block below is hazardous when it is one of the two listed blocks or holds fluid with
        // tag f_13132_.
        ITEM_CURSOR.m_122178_(bx, by - 1, bz);
        BlockState below = level.m_8055_(ITEM_CURSOR);
        if (below.m_60713_(net.minecraft.world.level.block.Blocks.f_50450_)
                || below.m_60713_(net.minecraft.world.level.block.Blocks.f_50128_)
                || level.m_6425_(ITEM_CURSOR).m_205070_(FluidTags.f_13132_)) {
            return true;
        }

        // The danger lookup runs only when Cfg.hazards is on and the registry is non-empty. The
        // item is hazardous when find returns any entry for its position.
        return Cfg.hazards
                && !brain.ai.dangers.isEmpty()
                && brain.ai.dangers.find(ie.m_20185_(), ie.m_20186_(), ie.m_20189_(), brain.id, false)
                        != null;
    }
}
