// Stand-in for the host (Minecraft/Forge): an item stack lying in the world: pickup delay, age (despawns after 6000 ticks), thrower.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay, age;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        moveTo(x, y, z);
        item = stack;
    }

    public ItemStack m_32055_() { return item; }
    public void m_32045_(ItemStack s) { item = s; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public boolean m_32063_() { return pickupDelay > 0; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        // The game keeps an item with age -32768 forever, but here the age always counts toward
        // the 6000-tick despawn.
        if (++age >= 6000 || item.m_41619_()) m_146870_();
    }
}
