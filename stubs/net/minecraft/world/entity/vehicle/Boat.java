// Stand-in for the host (Minecraft/Forge): a boat: carries up to two passengers, floats on water.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    @Override protected boolean canAddPassenger(Entity e) { return m_20197_().size() < 2; }
    @Override protected double gravity() { return m_20069_() ? 0 : super.gravity(); }
}
