package com.galnefen.api;

import com.galnefen.core.MobProfile;
import com.galnefen.core.Tactic;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge events fired by True Instincts.
 *
 * <ul>
 *   <li>{@link Classify} — carries a mob type and its classified profile.</li>
 *   <li>{@link TacticChange} — a managed mob changes its tactic.</li>
 *   <li>{@link Alert} — an alert passed from a source mob to a receiver.</li>
 * </ul>
 */
public abstract class GalneFenEvent extends Event {

    /**
     * Carries an entity type together with the {@link MobProfile} it was classified with.
     */
    public static class Classify extends GalneFenEvent {
        /**
         * Fields are final, so listeners can read the type and profile but not swap either
         * reference.
         */
        private final EntityType<?> type;
        private final MobProfile profile;

        public Classify(EntityType<?> type, MobProfile profile) {
            this.type = type;
            this.profile = profile;
        }
        public EntityType<?> getType() { return type; }
        public MobProfile getProfile() { return profile; }
    }

    /** A managed mob changes its tactic. Cancelable. */
    @Cancelable
    public static class TacticChange extends GalneFenEvent {
        /**
         * from and to are read-only. Cancelling this event is the only way a listener can act on
         * the change.
         */
        private final Mob mob;
        private final Tactic from;
        private final Tactic to;

        public TacticChange(Mob mob, Tactic from, Tactic to) {
            this.mob = mob; this.from = from; this.to = to;
        }
        public Mob getMob() { return mob; }
        public Tactic getFrom() { return from; }
        public Tactic getTo() { return to; }
    }

    /** An alert from a source mob to a receiver about a target. Cancelable. */
    @Cancelable
    public static class Alert extends GalneFenEvent {
        /**
         * Each instance names a single receiver, so cancelling it concerns only that
         * source–receiver pair.
         */
        private final Mob source;
        private final Mob receiver;
        private final LivingEntity target;

        /**
         * target is typed LivingEntity, not Mob, so a listener cannot assume it has a brain.
         */
        public Alert(Mob source, Mob receiver, LivingEntity target) {
            this.source = source; this.receiver = receiver; this.target = target;
        }
        public Mob getSource() { return source; }
        public Mob getReceiver() { return receiver; }
        public LivingEntity getTarget() { return target; }
    }
}
