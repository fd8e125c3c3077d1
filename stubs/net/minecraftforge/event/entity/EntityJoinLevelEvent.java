// Stand-in for the host (Minecraft/Forge): EntityJoinLevelEvent.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends EntityEvent {
}
