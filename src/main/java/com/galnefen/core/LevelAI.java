/*
 * Runs the mob AI for one server level: a static map holds one instance per level, created on
 * first request. register builds a brain, loads its memory, stores it by entity id and schedules
 * its first think. Each tick updates weather hearing and stealth, prunes dead brains and rebuilds
 * the spatial grid every fourth tick, advances the dangers, tokens, projectiles and squads, runs
 * budgeted thinking, then re-swells breaching creepers and cycles dormant brains. addDanger and
 * alertAllies reach nearby brains through the grid and a shared scratch list, so they see
 * positions from the last rebuild.
 */
package com.galnefen.core;

import com.galnefen.api.GalneFenEvent;
import com.galnefen.config.Cfg;
import com.galnefen.goal.GoalInjector;
import com.galnefen.memory.DangerField;
import com.galnefen.perception.SoundField;
import com.galnefen.perception.StealthCache;
import com.galnefen.squad.Squad;
import com.galnefen.squad.SquadPlanner;
import com.galnefen.tactics.AttackTokens;
import com.galnefen.tactics.ProjectileTracker;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinAi;
import net.minecraftforge.common.MinecraftForge;

/** The whole AI service for a single ServerLevel: brains, grid, scheduler and world fields. */
public final class LevelAI {
    /**
     * remove and clearAll call clear on the instance as well as dropping the entry, so every brain
     * still gets its onRemoved call.
     */
    private static final Map<ServerLevel, LevelAI> LEVELS = new WeakHashMap<>();

    public static LevelAI get(ServerLevel level) {
        return LEVELS.computeIfAbsent(level, LevelAI::new);
    }

    public static void remove(ServerLevel level) {
        LevelAI ai = LEVELS.remove(level);
        if (ai != null) ai.clear();
    }

    public static void clearAll() {
        for (LevelAI ai : LEVELS.values()) ai.clear();
        LEVELS.clear();
    }

    public final ServerLevel level;
    /**
     * Keyed by entity id, and register also checks that the stored brain holds the same Mob
     * object, so an entry whose mob is a different object gets replaced.
     */
    public final Int2ObjectOpenHashMap<MobBrain> brains = new Int2ObjectOpenHashMap<>();
    public final SpatialGrid grid = new SpatialGrid();
    public final ThinkScheduler scheduler = new ThinkScheduler();

    // World fields.
    public final StealthCache stealth = new StealthCache();
    public final SoundField sounds = new SoundField();
    public final SoundField.Heard heard = new SoundField.Heard();
    public final DangerField dangers = new DangerField();
    public final AttackTokens tokens = new AttackTokens();
    public final ProjectileTracker projectiles = new ProjectileTracker();

    public final SquadPlanner squads;

    /** Brains currently dormant. */
    public final ArrayList<MobBrain> dormantList = new ArrayList<>();
    /**
     * Scratch list filled by grid.query; each user reads it and then clears it, so it is empty
     * between calls.
     */
    private final ArrayList<MobBrain> queryBuf = new ArrayList<>();

    /** Sound multiplier weather applies to hearing. */
    public double weatherHearing = 1.0;
    /** Lifetime count of alerts sent. */
    public long alertsSent;
    /** Number of debug subscribers. */
    public int debugSubscriberCount;

    private LevelAI(ServerLevel level) {
        this.level = level;
        // The squad planner's seed is a hash taken from the level, so it depends on the level
        // rather than on time.
        this.squads = new SquadPlanner(level.m_46472_().m_135782_().hashCode());
    }

    public MobBrain getBrain(int entityId) {
        return brains.get(entityId);
    }

    public MobBrain getBrain(Mob mob) {
        return brains.get(mob.m_19879_());
    }

    /** Returns the existing brain for this mob, or registers a new one. Null when disabled, excluded or not injected. */
    public MobBrain register(Mob mob) {
        // Null for a mob that lives in another level, as well as when the feature is off.
        if (!Cfg.enabled || mob.m_9236_() != level) return null;
        MobBrain existing = brains.get(mob.m_19879_());
        // A removed brain, or one for a different mob object under the same id, falls through and
        // is replaced by a fresh brain.
        if (existing != null && !existing.removed && existing.mob == mob) return existing;

        MobProfile profile = MobClassifier.profile(mob);
        if (profile.excluded) return null;

        MobBrain brain = new MobBrain(mob, profile, this);
        // A brain whose goals could not be injected is never stored or scheduled.
        if (!GoalInjector.inject(brain)) return null;

        long now = level.m_46467_();
        brain.memory.load(mob, now);
        brains.put(brain.id, brain);
        // The first think comes 1 to 8 ticks later, spreading new brains over ticks; for id 13, 13
        // & 7 = 5, so it thinks 6 ticks from now.
        scheduler.schedule(brain, now, 1 + (Math.abs(brain.id) & 7));
        return brain;
    }

    public void unregister(Entity entity) {
        MobBrain b = brains.remove(entity.m_19879_());
        // onRemoved runs only for ids that had a registered brain.
        if (b != null) b.onRemoved();
    }

    /** Per-tick world update: fields, lifecycle bookkeeping, budgeted thinking, dormant brains. */
    public void tick() {
        if (!Cfg.enabled) return;
        // Read once so every subsystem sees the same tick. With weatherInfluence 0.5, the first
        // weather condition gives 1 - 0.5 = 0.5, the second gives 1 - 0.3 = 0.7, and neither gives
        // 1.0.
        long now = level.m_46467_();

        // Weather scales how far sound carries.
        weatherHearing = level.m_46470_() ? (1.0 - Cfg.weatherInfluence)
                : (level.m_46471_() ? (1.0 - Cfg.weatherInfluence * 0.6) : 1.0);

        stealth.update(level, now);

        // Lifecycle bookkeeping: drop dead/removed brains and rebuild the grid every 4 ticks.
        if ((now & 3L) == 0) {
            // Removal goes through the iterator, the only way to delete from the map while walking
            // it; onRemoved runs first so the brain can release what it holds.
            ObjectIterator<Int2ObjectMap.Entry<MobBrain>> it = brains.int2ObjectEntrySet().iterator();
            while (it.hasNext()) {
                MobBrain b = it.next().getValue();
                if (b.removed || b.mob.m_213877_() || !b.mob.m_6084_()) {
                    b.onRemoved();
                    it.remove();
                }
            }
            // Rebuilt right after pruning, so the grid holds no pruned brains; between rebuilds it
            // can lag positions by up to three ticks.
            grid.rebuild(brains.values());
        }

        dangers.tick(now);
        tokens.tick(now);
        projectiles.tick(this, now);
        // The fields and squads advance before the budgeted think call, so brains think against
        // this tick's state.
        squads.tick(brains, now);

        // Budgeted thinking.
        scheduler.run(now, Cfg.thinkBudgetNanos, MobBrain::think);

        // Breaching creepers keep re-swelling.
        for (MobBrain b : brains.values()) {
            // Applies only while the breach window lasts and the creeper is alive with a target;
            // the value is set again each tick.
            if (!b.removed && now < b.forceBreachSwellUntil && b.mob instanceof Creeper c
                    && c.m_6084_() && c.m_5448_() != null) {
                c.m_32283_(1);
            }
        }

        // Runs after thinking, so a brain that went dormant during its think is handled this same
        // tick.
        tickDormant(now);
    }

    /** Toggles dormant brains between short open and longer closed phases; drops or wakes them as needed. */
    private void tickDormant(long now) {
        // Walking backwards makes the swap-remove safe: the element moved into slot i comes from a
        // higher index that has already been visited this tick. List order is not kept.
        for (int i = dormantList.size() - 1; i >= 0; i--) {
            MobBrain b = dormantList.get(i);
            if (b.removed || !b.dormant) {
                // Swap-remove.
                dormantList.set(i, dormantList.get(dormantList.size() - 1));
                dormantList.remove(dormantList.size() - 1);
                continue;
            }
            // A brain that must wake is made urgent and leaves the list rather than being toggled.
            if (b.needsWake()) {
                b.urgent(now);
                dormantList.set(i, dormantList.get(dormantList.size() - 1));
                dormantList.remove(dormantList.size() - 1);
                continue;
            }
            if (now >= b.dormantPhaseEnd) {
                b.dormantOpen = !b.dormantOpen;
                // Open phases last 2 ticks and closed ones 22 to 29; for id 13 the closed phase is
                // 22 + 5 = 27 ticks, which staggers brains.
                b.dormantPhaseEnd = now + (b.dormantOpen ? 2 : 22 + (b.id & 7));
            }
            // Runs every tick for each brain still in the list, whether or not its phase changed.
            b.applyDormantFlags();
        }
    }

    /** Registers a danger and urgently flags nearby mobs with the hazard. kind 2 skips creepers already swelling. */
    public void addDanger(Entity source, double x, double y, double z, float radius, long until, int kind) {
        dangers.add(source, x, y, z, radius, until, kind);
        // The extra 2 blocks reach mobs just outside the radius.
        grid.query(x, y, z, radius + 2.0, queryBuf);
        for (int i = 0, n = queryBuf.size(); i < n; i++) {
            MobBrain b = queryBuf.get(i);
            // The source mob is never warned about its own danger.
            if (source != null && b.id == source.m_19879_()) continue;
            if (kind == DangerField.KIND_CREEPER && b.mob instanceof Creeper c && (c.m_32310_() > 0 || c.m_32311_())) continue;
            // The mob's hazard expires 15 ticks before the danger does.
            b.setHazard(x, y, z, radius, until - 15);
            b.urgent(level.m_46467_());
        }
        queryBuf.clear();
    }

    /** Spread an alert about `target` to nearby allies of `source` that have no target yet. */
    public void alertAllies(MobBrain source, LivingEntity target, long now) {
        if (Cfg.alertRadius <= 0.0 || !source.profile.faction.social()) return;
        if (!source.isActivelyHostile() || now < source.alertCooldownUntil) return;
        // The cooldown is set before the search, so the source waits 80 ticks even if no ally is
        // reached.
        source.alertCooldownUntil = now + 80;

        Mob srcMob = source.mob;
        grid.query(srcMob.m_20185_(), srcMob.m_20186_(), srcMob.m_20189_(), Cfg.alertRadius, queryBuf);
        for (int i = 0, n = queryBuf.size(); i < n; i++) {
            MobBrain other = queryBuf.get(i);
            if (other == source || other.removed) continue;
            // Only mobs without a current target are recruited.
            if (other.mob.m_5448_() != null) continue;
            // A mob of another faction still joins when its own allied check passes for the
            // source.
            if (other.profile.faction != source.profile.faction
                    && !other.mob.m_7307_(srcMob)) continue;
            // Faction-specific cautions.
            if (other.mob instanceof NeutralMob nm && !nm.m_21660_()
                    && other.mob.m_6095_() != srcMob.m_6095_()) continue;
            if (other.mob instanceof Spider && !other.isActivelyHostile()) continue;
            if (other.mob instanceof Piglin && !(srcMob instanceof AbstractPiglin)
                    && PiglinAi.m_34808_(target)) continue;
            if (srcMob instanceof Zoglin || other.mob instanceof Zoglin) continue;
            if ((srcMob instanceof EnderMan || other.mob instanceof EnderMan)
                    && (other.mob.m_6095_() != srcMob.m_6095_() || !other.isActivelyHostile())) continue;
            // For each of these mob types, on either side, alerts only pass between mobs of the
            // same entity type.
            if ((srcMob instanceof Hoglin || other.mob instanceof Hoglin)
                    || (srcMob instanceof Endermite || other.mob instanceof Endermite)
                    || (srcMob instanceof Shulker || other.mob instanceof Shulker)
                    || (srcMob instanceof Guardian || other.mob instanceof Guardian)
                    || (srcMob instanceof Silverfish || other.mob instanceof Silverfish)
                    || (srcMob instanceof Slime || other.mob instanceof Slime)
                    || (srcMob instanceof Phantom || other.mob instanceof Phantom)
                    || (srcMob instanceof Ghast || other.mob instanceof Ghast)
                    || (srcMob instanceof Vex || other.mob instanceof Vex)) {
                if (other.mob.m_6095_() != srcMob.m_6095_()) continue;
            }
            if ((srcMob instanceof ZombifiedPiglin || other.mob instanceof ZombifiedPiglin)
                    && other.mob.m_6095_() != srcMob.m_6095_()) continue;
            // A cancelled event vetoes this single source and recipient pair; other recipients are
            // still tried.
            if (MinecraftForge.EVENT_BUS.post(new GalneFenEvent.Alert(srcMob, other.mob, target))) continue;

            other.receiveAlert(target, now);
            // Counts each recipient, so one call can add several alerts.
            alertsSent++;
        }
        queryBuf.clear();
    }

    /** A mob died: release its token and, if it led a squad, break the morale of the other members. */
    public void onMobDeath(MobBrain dead, long now) {
        dead.releaseToken();
        Squad sq = dead.squad;
        // Only a squad leader's death affects the others; fearless members and removed ones are
        // skipped.
        if (sq != null && sq.leader == dead) {
            for (MobBrain member : sq.members) {
                if (member == dead || member.removed) continue;
                if (member.profile.fearless) continue;
                // Morale stays broken for 120 ticks, and urgent makes the member react without
                // waiting for its next scheduled think.
                member.moraleBreakUntil = now + 120;
                member.urgent(now);
            }
        }
    }

    /**
     * Scans every brain on each call, skipping removed ones.
     */
    public int countByLod(LodTier tier) {
        int c = 0;
        for (MobBrain b : brains.values()) if (!b.removed && b.lod == tier) c++;
        return c;
    }

    public int countByTactic(Tactic tactic) {
        int c = 0;
        for (MobBrain b : brains.values()) if (!b.removed && b.tactic == tactic) c++;
        return c;
    }

    /**
     * Each brain gets onRemoved before the map is emptied, the same cleanup as when one is pruned
     * during tick.
     */
    public void clear() {
        for (MobBrain b : brains.values()) b.onRemoved();
        brains.clear();
        dormantList.clear();
        squads.clear();
    }
}
