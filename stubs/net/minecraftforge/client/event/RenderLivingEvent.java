// Stand-in for the host (Minecraft/Forge): RenderLivingEvent.
package net.minecraftforge.client.event;

import net.minecraftforge.event.entity.living.LivingEvent;

public class RenderLivingEvent extends LivingEvent {
    public static class Pre extends RenderLivingEvent { }
}
