// Stand-in for the host (Minecraft/Forge): RegisterCommandsEvent.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
}
