// Stand-in for the host (Minecraft/Forge): LivingDeathEvent.
package net.minecraftforge.event.entity.living;

public class LivingDeathEvent extends LivingEvent {
}
