// Stand-in for the host (Minecraft/Forge): LivingHurtEvent.
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent extends LivingEvent {
}
