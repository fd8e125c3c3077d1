// Stand-in for the host (Minecraft/Forge): VanillaGameEvent.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class VanillaGameEvent extends Event {
}
