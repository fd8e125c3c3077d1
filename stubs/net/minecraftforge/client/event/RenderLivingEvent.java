// Stand-in for the host (Minecraft/Forge): posted around rendering a living entity, with its pose stack and partial tick.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class RenderLivingEvent<T extends LivingEntity, M> extends Event {
    private final T entity;
    private final PoseStack poseStack;
    private final float partialTick;

    /**
     * Forge's event also carries the renderer, buffer source and packed light; this stub keeps
     * none of them.
     */
    protected RenderLivingEvent(T entity, PoseStack poseStack, float partialTick) {
        this.entity = entity;
        this.poseStack = poseStack;
        this.partialTick = partialTick;
    }

    public T getEntity() { return entity; }

    public PoseStack getPoseStack() { return poseStack; }

    public float getPartialTick() { return partialTick; }

    @Cancelable
    public static class Pre<T extends LivingEntity, M> extends RenderLivingEvent<T, M> {
        public Pre(T entity, PoseStack poseStack, float partialTick) { super(entity, poseStack, partialTick); }
    }
}
