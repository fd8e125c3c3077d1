// Stand-in for the host (Minecraft/Forge): IEventBus.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
}
