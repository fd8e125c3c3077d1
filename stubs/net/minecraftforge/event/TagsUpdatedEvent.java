// Stand-in for the host (Minecraft/Forge): TagsUpdatedEvent.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
