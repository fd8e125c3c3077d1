// Stand-in for the host (Minecraft/Forge): a game event (step, block change, explosion...) happening at a position in a level.
package net.minecraftforge.event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

@Cancelable
public class VanillaGameEvent extends Event {
    private final Level level;
    private final GameEvent vanillaEvent;
    private final Vec3 position;
    private final Entity cause;

    /**
     * Forge's constructor takes a GameEvent.Context and reads the cause from it; here the cause
     * entity is passed directly.
     */
    public VanillaGameEvent(Level level, GameEvent vanillaEvent, Vec3 position, Entity cause) {
        this.level = level;
        this.vanillaEvent = vanillaEvent;
        this.position = position;
        this.cause = cause;
    }

    public Level getLevel() { return level; }

    public GameEvent getVanillaEvent() { return vanillaEvent; }

    public Vec3 getEventPosition() { return position; }

    public Entity getCause() { return cause; }
}
