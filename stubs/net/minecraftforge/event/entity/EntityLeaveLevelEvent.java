// Stand-in for the host (Minecraft/Forge): EntityLeaveLevelEvent.
package net.minecraftforge.event.entity;

public class EntityLeaveLevelEvent extends EntityEvent {
}
