/*
 * Forge events are turned into calls on the per-level `LevelAI` for server levels only. Joins
 * register mobs, record primed TNT as danger, and route projectiles to dodge tracking or aim
 * correction, while the END phase of each level tick drives `LevelAI.tick`. Visibility and
 * target-change events apply perception and a gradual awareness gate before a hostile mob may lock
 * onto a player. Hurt and death events update threat memory and alert allies, game events become
 * entries in the sound field, and unload and stop events discard the stored state.
 */
package com.galnefen.event;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;
import com.galnefen.memory.DangerField;
import com.galnefen.perception.Perception;
import com.galnefen.perception.SoundField;
import com.galnefen.perception.StealthCache;
import com.galnefen.species.MobVisualAnimator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class AIEventHandler {

    /**
     * LOW priority makes this run after listeners at default or higher priority have handled the
     * join.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public void onEntityJoin(EntityJoinLevelEvent event) {
        if (!Cfg.enabled) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        Entity e = event.getEntity();
        if (e instanceof Mob mob) {
            LevelAI.get(level).register(mob);
        } else if (e instanceof net.minecraft.world.entity.item.PrimedTnt tnt && Cfg.hazards) {
            // Radius 8.5 and an expiry of `tnt.m_32100_()` plus 10 ticks, with a floor of 20
            // ticks; a value of 80 gives now + 90, and 0 gives now + 20.
            LevelAI.get(level).addDanger(tnt, tnt.m_20185_(), tnt.m_20186_(), tnt.m_20189_(),
                    8.5f, level.m_46467_() + Math.max(20, tnt.m_32100_() + 10), DangerField.KIND_EXPLOSIVE);
        } else if (e instanceof Projectile proj) {
            // Player projectiles are tracked for dodging; mob projectiles get aim prediction.
            Entity owner = proj.m_19749_();
            // Projectiles whose owner is neither a player nor a mob, or has no owner, are not
            // handled.
            if (owner instanceof Player && Cfg.dodge) {
                LevelAI.get(level).projectiles.track(proj, level.m_46467_());
            } else if (owner instanceof Mob shooter && Cfg.predictiveAim) {
                var ai = LevelAI.get(level);
                var b = ai.getBrain(shooter);
                var t = shooter.m_5448_();
                // Aim correction needs both a brain for the shooter and a current target that
                // passes `validTarget`.
                if (b != null && AIUtil.validTarget(t)) {
                    com.galnefen.tactics.Ballistics.aim(proj, b, t, ai);
                }
            }
        }
    }

    @SubscribeEvent
    public void onEntityLeave(EntityLeaveLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        // Not gated by `Cfg.enabled`, so brains registered earlier are still released after the
        // feature is switched off.
        LevelAI.get(level).unregister(event.getEntity());
    }

    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the END phase is used, so `LevelAI.tick` runs once per level tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        LevelAI.get(level).tick();
    }

    // --- Perception ------------------------------------------------------------------------

    @SubscribeEvent
    public void onVisibility(LivingEvent.LivingVisibilityEvent event) {
        if (!Cfg.enabled || !Cfg.perception) return;
        if (!(event.getLookingEntity() instanceof Mob watcher)) return;
        if (!(watcher.m_9236_() instanceof ServerLevel level)) return;
        LevelAI ai = LevelAI.get(level);
        MobBrain b = ai.getBrain(watcher);
        if (b == null || b.removed) return;
        // Only mobs with a live brain get the perception multiplier applied.
        double mult = Perception.visibilityFactor(b, event.getEntity(), ai.stealth);
        event.modifyVisibility(mult);
    }

    /**
     * HIGH priority lets a cancelled target (set to null) be what lower-priority listeners see.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onChangeTarget(LivingChangeTargetEvent event) {
        if (!Cfg.enabled) return;
        if (!(event.getEntity() instanceof Mob mob)) return;
        if (!(mob.m_9236_() instanceof ServerLevel level)) return;
        LevelAI ai = LevelAI.get(level);
        MobBrain b = ai.getBrain(mob);
        if (b == null || b.removed) return;
        LivingEntity newTarget = event.getNewTarget();
        // Clearing a target is left as it is and does not touch awareness.
        if (newTarget == null) return;
        // Witches targeting raiders are left alone.
        if (mob instanceof Witch && newTarget instanceof Raider) return;
        long now = level.m_46467_();
        // The gate applies only to hostile profiles targeting players while awareness is on; any
        // other accepted target falls through to full awareness below.
        if (Cfg.awareness && b.profile.hostile && newTarget instanceof Player p) {
            double distSq = mob.m_20280_(p);
            // Immediate acceptance when: p is already the target; a bypass for p is still running;
            // `mob.m_21188_()` is p with `f_19797_ - m_21213_` at most 100;
            // `shouldBypassAwarenessDelay` agrees; or an active grudge matches the id that
            // `setGrudge` stores for p.
            boolean instant =
                    mob.m_5448_() == p
                    || (b.bypassAwarenessId == p.m_19879_() && now <= b.bypassUntil)
                    || (mob.m_21188_() == p && mob.f_19797_ - mob.m_21213_() <= 100)
                    || MobBrain.shouldBypassAwarenessDelay(p.m_20163_(), p.m_20145_(),
                            distSq, AIUtil.facing(mob, p), Cfg.fovCos)
                    || (b.memory.hasGrudge(now) && p.m_20148_().equals(b.memory.grudge));
            if (!instant) {
                // Gain is added at most once per 3 ticks for the same player; switching players
                // recomputes at once.
                if (now - b.awarenessTick >= 3 || b.awarenessTargetId != p.m_19879_()) {
                    double dist = Math.max(2.0, Math.sqrt(distSq));
                    double normalized = Math.max(8.0, b.followRange());
                    // Example with follow range 16: at distance 8, proximity = 1.3 - 0.5 = 0.8,
                    // and with every other factor at 1 the gain is 0.384, so awareness reaches 1
                    // on the third update. At distance 32, proximity drops to the 0.18 floor and
                    // the gain is 0.0864, so it takes twelve updates.
                    double proximity = Math.max(0.18, 1.3 - dist / normalized);
                    double exposed = Perception.visibilityFactor(b, p, ai.stealth);
                    double mult = AIUtil.difficulty(level);
                    float gain = (float) (0.48 * proximity * exposed * mult * b.profile.alertness * Cfg.awarenessGain);
                    // A new player restarts awareness at a single gain instead of adding to the
                    // old player's value.
                    if (b.awarenessTargetId != p.m_19879_()) {
                        b.awareness = gain;
                        b.awarenessTargetId = p.m_19879_();
                    } else {
                        b.awareness = Math.min(1.0f, b.awareness + gain);
                    }
                    b.awarenessTick = now;
                }
                // Below full awareness the retarget is cancelled and the mob only suspects p.
                if (b.awareness < 1.0f) {
                    event.setNewTarget(null);
                    b.suspect(p, now);
                    return;
                }
            }
        }
        // An accepted target sets full awareness, drops any pending investigation and makes the
        // brain think urgently.
        b.awareness = 1.0f;
        b.awarenessTargetId = newTarget.m_19879_();
        b.awarenessTick = now;
        b.investigatePos = null;
        b.urgent(now);
        if (b.profile.hostile) ai.alertAllies(b, newTarget, now);
    }

    // --- Reactions -------------------------------------------------------------------------

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (!Cfg.enabled) return;
        if (!(event.getEntity() instanceof Mob victim)) return;
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        LevelAI ai = LevelAI.get(level);
        MobBrain b = ai.getBrain(victim);
        if (b == null || b.removed) return;
        long now = level.m_46467_();
        // Recorded for all damage, even without a living attacker.
        b.lastHurtTick = now;
        Entity src = event.getSource().m_7639_();
        if (src instanceof LivingEntity attacker && AIUtil.validTarget(attacker)) {
            // The attacker is allowed as a target for 60 ticks, and threat grows by the damage
            // amount.
            b.allowTarget(attacker, now, 60);
            b.memory.addThreat(attacker.m_19879_(), event.getAmount());
            if (attacker instanceof Player p) b.memory.setGrudge(victim, p.m_20148_(), now);
            if (b.profile.hostile) {
                ai.alertAllies(b, attacker, now);
                com.galnefen.species.SpiderSpecialist.alertSpiderPackOnHurt(b, attacker, now);
            } else if (victim instanceof AbstractVillager) {
                // A villager was hit — summon the village's iron golems against the attacker.
                for (IronGolem golem : level.m_45976_(IronGolem.class, victim.m_20191_().m_82400_(24))) {
                    if (!golem.m_6084_()) continue;
                    if (attacker instanceof Player && golem.m_28876_()) continue; // player-built golems spare players
                    MobBrain gb = ai.getBrain(golem);
                    if (gb == null || gb.removed) continue;
                    gb.allowTarget(attacker, now, 80);
                    gb.memory.addThreat(attacker.m_19879_(), event.getAmount() * 2f);
                    gb.urgent(now);
                }
            }
            // Getting hit breaks a hold or flank.
            if (b.tactic == Tactic.HOLD || b.tactic == Tactic.FLANK) b.forceEngageUntil = now + 60;
        }
        // Runs for environmental damage too, so the brain reacts even without an attacker.
        b.urgent(now);
    }

    /**
     * HIGHEST priority runs the equipment and posture restoration before other death listeners;
     * `removed` is not checked here.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onLivingDeath(LivingDeathEvent event) {
        if (!Cfg.enabled) return;
        if (!(event.getEntity() instanceof Mob dead)) return;
        if (!(dead.m_9236_() instanceof ServerLevel level)) return;
        LevelAI ai = LevelAI.get(level);
        MobBrain brain = ai.getBrain(dead);
        if (brain != null) {
            MobVisualAnimator.restoreEquipmentIfSwapped(brain);
            MobVisualAnimator.resetCombatPostures(brain);
            ai.onMobDeath(brain, level.m_46467_());
        }
    }

    // --- Hearing ---------------------------------------------------------------------------

    @SubscribeEvent
    public void onVanillaGameEvent(VanillaGameEvent event) {
        if (!Cfg.enabled || !Cfg.hearing) return;
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        var ev = event.getVanillaEvent();
        // A range of zero or less means this event is not a sound.
        float range = SoundField.rangeOf(ev);
        if (range <= 0) return;
        LevelAI ai = LevelAI.get(level);
        Entity cause = event.getCause();
        if (cause instanceof Player p) {
            // Crouching movement is silent, except footsteps in noisy armour.
            StealthCache.Info si = ai.stealth.get(p.m_19879_());
            // Falls back to `p.m_21207_()` scaled by 0.6 when the stealth cache has no entry for
            // the player.
            float armorN = si != null ? si.armorNoise : p.m_21207_() * 0.6f;
            boolean movement = ev == GameEvent.f_157785_ || ev == GameEvent.f_157770_
                    || ev == GameEvent.f_157811_ || ev == GameEvent.f_157784_;
            // Example: armorN 0.5 widens the range of the four movement events by a factor of 1.2.
            if (movement) range *= (1f + 0.4f * armorN); // armour rattles
            if (p.m_20163_()) {
                // While `p.m_20163_()` holds, `f_157785_` is dropped unless armorN is at least
                // 0.35, and the other two events shrink; with armorN 0.5 the range becomes 1.2 ×
                // 0.34 ≈ 0.41 of the base.
                if (ev == GameEvent.f_157785_ || ev == GameEvent.f_157770_ || ev == GameEvent.f_157811_) {
                    if (ev != GameEvent.f_157785_ || armorN >= 0.35f) range *= (0.28f + 0.12f * armorN);
                    else return;
                }
            }
        } else if (!SoundField.anyCause(ev)) {
            return;
        }
        Vec3 pos = event.getEventPosition();
        boolean loud = SoundField.loud(ev);
        long now = level.m_46467_();
        // A missing cause is stored as id -1.
        ai.sounds.add(pos.f_82479_, pos.f_82480_, pos.f_82481_, range, now,
                cause == null ? -1 : cause.m_19879_(), loud ? SoundField.KIND_LOUD : SoundField.KIND_NORMAL);
    }

    // --- Lifecycle -------------------------------------------------------------------------

    @SubscribeEvent
    public void onTagsUpdated(net.minecraftforge.event.TagsUpdatedEvent event) {
        // Tag reloads invalidate the mob classifier.
        com.galnefen.core.MobClassifier.invalidate();
    }

    @SubscribeEvent
    public void onLevelUnload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        // Unloading a level drops its `LevelAI` state.
        if (event.getLevel() instanceof ServerLevel level) LevelAI.remove(level);
    }

    @SubscribeEvent
    public void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // Clears every level's state and shuts down the squad planner once the server has stopped.
        LevelAI.clearAll();
        com.galnefen.squad.SquadPlanner.shutdown();
    }
}
