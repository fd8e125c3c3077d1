package com.galnefen.api;

import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.core.MobClassifier;
import com.galnefen.core.MobProfile;
import com.galnefen.core.Tactic;
import com.galnefen.memory.DangerField;
import com.galnefen.perception.SoundField;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Public integration API for other mods.
 *
 * <p>Other mods can use this class to query state, steer mobs, or suppress managed behavior
 * for specific instances. Brain-based calls only have an effect on the server side.</p>
 *
 * <p>Example: exclude a custom boss from AI control entirely:
 * <pre>{@code
 * ApexAIAPI.excludeInstance(wither);
 * }</pre>
 *
 * <p>Example: query tactic of a mod-spawned mob:
 * <pre>{@code
 * if (ApexAIAPI.getTactic(mob) == Tactic.FLANK) { ... }
 * }</pre>
 */
public final class ApexAIAPI {

    /**
     * Static API only; never instantiated.
     */
    private ApexAIAPI() {}

    // ---- Classification & state -----------------------------------------------------------

    /** The mob's profile as determined by the classifier. */
    public static MobProfile getProfile(Mob mob) {
        return MobClassifier.profile(mob);
    }

    /** The mob's AI brain state, or empty if the mob is not managed or not on a server level. */
    public static Optional<MobBrain> getBrain(Mob mob) {
        // Brains exist only on a ServerLevel. Elsewhere this returns empty, so every brain-based
        // call below does nothing there. An unregistered mob also yields empty.
        if (!(mob.m_9236_() instanceof ServerLevel sl)) return Optional.empty();
        return Optional.ofNullable(LevelAI.get(sl).getBrain(mob));
    }

    /** The mob's current tactic, or {@link Tactic#IDLE} if the mob is not tracked. */
    public static Tactic getTactic(Mob mob) {
        // Untracked mobs also report IDLE. Use getBrain to tell an untracked mob from an idle one.
        return getBrain(mob).map(b -> b.tactic).orElse(Tactic.IDLE);
    }

    // ---- Commands / overrides -------------------------------------------------------------

    /** Send a mob to investigate a position for a given duration. */
    public static void investigate(Mob mob, Vec3 pos, int durationTicks) {
        getBrain(mob).ifPresent(b -> {
            // The deadline passed on is absolute: with now = 1000 and durationTicks = 200 the
            // brain gets 1200. A zero or negative duration gives a deadline at or before now.
            long now = mob.m_9236_().m_46467_();
            b.investigate(pos, MobBrain.INV_SOUND, now + durationTicks, 5.0, -1);
            // Uses the same tick that was read for the deadline.
            b.urgent(now);
        });
    }

    /** Have a single mob immediately broadcast an alert about the target to its allies. */
    public static void alertGroup(Mob source, LivingEntity target) {
        if (!(source.m_9236_() instanceof ServerLevel sl)) return;
        LevelAI ai = LevelAI.get(sl);
        MobBrain b = ai.getBrain(source);
        // A source without a brain sends nothing and raises no error.
        if (b != null) ai.alertAllies(b, target, sl.m_46467_());
    }

    /** Register a hazard zone around a position that lasts for the given duration. */
    public static void registerHazard(ServerLevel level, Entity source, Vec3 pos, float radius, int durationTicks) {
        // The end tick is the current game time plus durationTicks, so the zone expires relative
        // to this level's clock.
        LevelAI.get(level).addDanger(source, pos.f_82479_, pos.f_82480_, pos.f_82481_, radius, level.m_46467_() + durationTicks, DangerField.KIND_GENERIC);
    }

    /** Emit a custom sound so managed mobs react (useful for spell effects, etc.). */
    public static void emitSound(ServerLevel level, Entity cause, Vec3 pos, float range, boolean loud) {
        // A null cause is sent as entity id -1. loud is sent as 1 or 0.
        LevelAI.get(level).sounds.add(pos.f_82479_, pos.f_82480_, pos.f_82481_, range, level.m_46467_(),
                cause == null ? -1 : cause.m_19879_(), loud ? SoundField.KIND_LOUD : SoundField.KIND_NORMAL);
    }

    /**
     * Exclude a specific mob instance from AI management (e.g. a custom/experimental boss mod entity).
     */
    public static void excludeInstance(Mob mob) {
        // Has no effect outside a ServerLevel.
        if (mob.m_9236_() instanceof ServerLevel sl) {
            LevelAI.get(sl).unregister(mob);
        }
    }
}
