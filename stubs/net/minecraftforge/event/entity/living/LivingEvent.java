// Stand-in for the host (Minecraft/Forge): event about a living entity; LivingVisibilityEvent scales how visible it is to a looking entity.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    public LivingEvent(LivingEntity entity) { super(entity); }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) super.getEntity(); }

    public static class LivingVisibilityEvent extends LivingEvent {
        private final Entity lookingEntity;
        private double visibilityModifier;

        public LivingVisibilityEvent(LivingEntity target, Entity lookingEntity, double originalMultiplier) {
            super(target);
            this.lookingEntity = lookingEntity;
            this.visibilityModifier = originalMultiplier;
        }

        public Entity getLookingEntity() { return lookingEntity; }

        public void modifyVisibility(double mod) { visibilityModifier *= mod; }

        /**
         * A negative modifier reads as 0 here; Forge returns the product unclamped.
         */
        public double getVisibilityModifier() { return Math.max(visibilityModifier, 0.0); }
    }
}
