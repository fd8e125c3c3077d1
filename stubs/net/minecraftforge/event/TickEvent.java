// Stand-in for the host (Minecraft/Forge): TickEvent.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

public class TickEvent extends Event {
    public enum Phase { START, END }
    public static class LevelTickEvent extends TickEvent { }
}
