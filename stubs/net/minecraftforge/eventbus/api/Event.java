// Stand-in for the host (Minecraft/Forge): Event.
package net.minecraftforge.eventbus.api;

public class Event {
}
