/*
 * Adds the custom goals to a mob once, placing them at priorities derived from the mob's own
 * vanilla goals. inject first runs rescan, which records the lowest attack-goal priority and
 * whether the mob has melee or innate ranged attacks. It then uses brain.injected and the ApexGoal
 * marker to avoid adding goals twice. Movement goals are added only when pmob exists, and target
 * goals go to hostile mobs that do not drive targeting through activities. applyPathing raises
 * selected pathfinding penalties when Cfg.smartPathing is on.
 */
package com.galnefen.goal;

import com.galnefen.config.Cfg;
import com.galnefen.core.MobBrain;
import com.galnefen.core.MobProfile;
import com.galnefen.species.BossAndWardenSpecialist;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

/**
 * Injects the custom goals into a mob and stores the vanilla priorities needed to position them
 * around that mob's own attack and stroll goals.
 */
public final class GoalInjector {
    /** A null pmob gets only target goals. */
    public static boolean inject(MobBrain brain) {
        Mob mob = brain.mob;
        // Runs before the emptiness check, so a Giant that gains combat goals here takes the
        // normal path below.
        if (mob instanceof Giant)
            com.galnefen.species.BossAndWardenSpecialist.ensureGiantCombatGoals(mob);
        // Mobs with no goals and no pmob have nothing to position goals around.
        if (mob.f_21345_.m_148105_().isEmpty() && brain.pmob == null) {
            // Goal-less mobs of these specialist kinds only get pathing tweaks.
            if (brain.profile.specialistKind != MobProfile.SPEC_ELITE
                    && brain.profile.specialistKind != MobProfile.SPEC_SWARM_AERIAL
                    && brain.profile.specialistKind != MobProfile.SPEC_BOSS_WARDEN
                    && brain.profile.specialistKind != MobProfile.SPEC_WILDLIFE_AQUATIC)
                return false;
            brain.injected = true;
            applyPathing(brain);
            return true;
        }
        // Runs on every call, so attack priority and capability flags refresh even when injection
        // already happened.
        rescan(brain);
        if (brain.injected)
            return true;
        // ApexGoal markers already present in the goal selector mean another pass added them, so
        // nothing is added twice.
        for (WrappedGoal wrapped : mob.f_21345_.m_148105_()) {
            if (wrapped.m_26015_() instanceof ApexGoal) {
                brain.injected = true;
                return true;
            }
        }
        // Set before adding goals, so any later call returns at the injected check right after
        // rescan.
        brain.injected = true;
        // Mobs that only took the target goal (no pmob, Vex, Shulker) hold their ApexGoal there.
        if (minPriority(mob, ApexGoal.class, true) >= 0)
            return true;

        // Every priority is relative to the mob's own vanilla attack goal.
        int attack = brain.attackPriority;
        // protect sits one step ahead of the attack goal (a lower number runs first). An attack
        // priority of 3 gives 2, an attack of 0 stays 0, and no attack goal (-1) gives 2.
        int protect = attack > 0 ? attack - 1 : attack == 0 ? 0 : 2;
        // With attack 3, investigate is 4; with no attack goal it is 4.
        int investigate = attack >= 0 ? attack + 1 : 4;
        int roam = minPriority(mob, RandomStrollGoal.class);
        if (roam >= 0 && investigate > roam)
            investigate = roam; // Never below the stroll goal.
        // Example: attack 3 and stroll 5 give investigate 4 and squad max(4, 5) = 5. With no
        // stroll goal, squad is investigate + 1.
        int squad = roam >= 0 ? Math.max(investigate, roam) : investigate + 1;

        // These goals steer movement and need pmob; vexes and shulkers get none of them.
        if (brain.pmob != null && !(mob instanceof Vex) && !(mob instanceof Shulker)) {
            if (brain.profile.hostile || brain.profile.neutral || mob instanceof TamableAnimal)
                mob.f_21345_.m_25352_(0, new HazardAvoidGoal(brain));
            if (brain.profile.hostile && !(mob instanceof Warden) && !(mob instanceof WitherBoss)) {
                int priority;
                // Creepers and spellcasters get a fixed 1, and spiders are capped at 2. Every
                // other hostile uses protect.
                if (mob instanceof Creeper || mob instanceof SpellcasterIllager)
                    priority = 1;
                else if (mob instanceof Spider)
                    priority = Math.min(protect, 2);
                else
                    priority = protect;
                mob.f_21345_.m_25352_(priority, new TacticalGoal(brain));
            }
            if (brain.profile.hostile) {
                mob.f_21345_.m_25352_(investigate, new InvestigateGoal(brain));
                mob.f_21345_.m_25352_(squad, new SquadFollowGoal(brain)); // Not above investigation.
            }
            // Shelter seeking skips the brain-driven kinds, bosses, fire-immune mobs and mobs for
            // which m_6126_ is true.
            if (brain.profile.hostile && !(mob instanceof AbstractPiglin) && !(mob instanceof Hoglin)
                    && !(mob instanceof Warden) && !(mob instanceof WitherBoss)
                    && !mob.m_5825_() && !mob.m_6126_())
                mob.f_21345_.m_25352_(protect, new SeekShelterGoal(brain));
            applyPathing(brain);
        }
        // These kinds choose targets through their own activity logic, so no extra target goal is
        // added.
        boolean activityOwnsTarget = mob instanceof AbstractPiglin || mob instanceof Hoglin
                || mob instanceof Zoglin || mob instanceof Warden;
        if (brain.profile.hostile && !activityOwnsTarget) {
            // The new target goal shares the lowest priority among the mob's nearest-attackable
            // target goals, or 2 if it has none. This also runs for mobs without pmob.
            int assistPriority = minPriority(mob, NearestAttackableTargetGoal.class, true);
            mob.f_21346_.m_25352_(assistPriority >= 0 ? assistPriority : 2, new ApexTargetGoal(brain));
        }
        return true;
    }

    /** Records the mob's attack goal priority and its melee and ranged capabilities. */
    public static void rescan(MobBrain brain) {
        // atk keeps the lowest priority number found among attack goals, or -1 if there are none.
        int atk = -1;
        boolean melee = false, ranged = false;
        for (WrappedGoal wrapped : brain.mob.f_21345_.m_148105_()) {
            Goal goal = wrapped.m_26015_();
            boolean attack = false;
            if (goal instanceof MeleeAttackGoal) {
                melee = true;
                attack = true;
            } else if (goal instanceof RangedAttackGoal) {
                if (brain.mob instanceof Drowned drowned && !(drowned.m_21205_().m_41720_() instanceof TridentItem)
                        && !(drowned.m_21206_().m_41720_() instanceof TridentItem))
                    continue; // Drowned without a trident have no ranged weapon.
                ranged = true;
                attack = true;
            } else if (goal instanceof RangedBowAttackGoal || goal instanceof RangedCrossbowAttackGoal)
                attack = true;
            // A priority of 0 can still win because -1 is the empty marker.
            if (attack && (atk < 0 || wrapped.m_26012_() < atk))
                atk = wrapped.m_26012_();
        }
        // Spellcasters without any attack goal are treated as attacking at priority 4.
        if (atk < 0 && brain.mob instanceof SpellcasterIllager)
            atk = 4;
        else if (atk < 0 && (brain.mob instanceof AbstractPiglin || brain.mob instanceof Hoglin
                || brain.mob instanceof Zoglin || brain.mob instanceof Warden)) {
            atk = 2; // Brain-driven mobs get a fixed attack priority.
            // A piglin holding a crossbow is not marked as melee; the other three kinds always
            // are.
            melee = !(brain.mob instanceof AbstractPiglin piglin
                    && piglin.m_21093_(stack -> stack.m_41720_() instanceof CrossbowItem));
        }
        // A failed scan keeps an earlier known priority. A stored 3 with a new result of -1 stays
        // 3, while a stored -1 takes any result.
        if (atk >= 0 || brain.attackPriority < 0)
            brain.attackPriority = atk;
        brain.hasMeleeGoal = melee;
        brain.innateRanged = ranged;
    }

    private GoalInjector() {
    }

    private static int minPriority(Mob mob, Class<?> type) {
        return minPriority(mob, type, false);
    }

    /**
     * Returns the lowest priority number among goals that are instances of type, subclasses
     * included, or -1 if none match. targets selects the target selector instead of the goal
     * selector.
     */
    private static int minPriority(Mob mob, Class<?> type, boolean targets) {
        int best = -1;
        for (WrappedGoal wrapped : (targets ? mob.f_21346_ : mob.f_21345_).m_148105_()) {
            if (type.isInstance(wrapped.m_26015_()) && (best < 0 || wrapped.m_26012_() < best))
                best = wrapped.m_26012_();
        }
        return best;
    }

    private static void applyPathing(MobBrain brain) {
        if (!Cfg.smartPathing)
            return;
        Mob mob = brain.mob;
        // Fire penalties are raised only for mobs that are not fire-immune.
        if (!mob.m_5825_()) {
            raise(mob, BlockPathTypes.DANGER_FIRE, 16f);
            raise(mob, BlockPathTypes.DAMAGE_FIRE, 24f);
        }
        raise(mob, BlockPathTypes.DAMAGE_OTHER, 12f);
        raise(mob, BlockPathTypes.DANGER_OTHER, 10f);
        raise(mob, BlockPathTypes.DANGER_POWDER_SNOW, 12f);
    }

    /**
     * Only raises, never lowers: a current 8 becomes the requested 16, and a current 20 stays 20.
     * A negative value marks the node type as impassable and is left alone.
     */
    private static void raise(Mob mob, BlockPathTypes type, float malus) {
        float current = mob.m_21439_(type);
        if (current >= 0 && current < malus)
            mob.m_21441_(type, malus);
    }

    /** Marker for Apex-owned custom goals. */
    public interface ApexGoal {
    }
}
