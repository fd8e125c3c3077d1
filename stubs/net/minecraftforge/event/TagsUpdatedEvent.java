// Stand-in for the host (Minecraft/Forge): posted after tags are (re)loaded.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TagsUpdatedEvent extends Event {
}
