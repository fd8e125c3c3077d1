// Stand-in for the host (Minecraft/Forge): LevelEvent.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class LevelEvent extends Event {
    public static class Unload extends LevelEvent { }
}
