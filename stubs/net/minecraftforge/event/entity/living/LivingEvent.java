// Stand-in for the host (Minecraft/Forge): LivingEvent.
package net.minecraftforge.event.entity.living;

import net.minecraftforge.event.entity.EntityEvent;

public class LivingEvent extends EntityEvent {
    public static class LivingVisibilityEvent extends LivingEvent { }
}
