// Stand-in for the host (Minecraft/Forge): EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD;
    public enum Type { HAND, ARMOR }
}
