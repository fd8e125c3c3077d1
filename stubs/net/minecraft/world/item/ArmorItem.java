// Stand-in for the host (Minecraft/Forge): a piece of armour worn in one slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

/**
 * Unlike the game's armour, it gives no knockback resistance, not even for netherite.
 */
public class ArmorItem extends Item {
    private final ArmorMaterials material;
    private final EquipmentSlot slot;
    private final int defense;

    public ArmorItem(String id, ArmorMaterials material, EquipmentSlot slot, int defense) {
        super(id, material.durability * switch (slot) { case HEAD -> 11; case CHEST -> 16; case LEGS -> 15; default -> 13; }, UseAnim.NONE, 0);
        this.material = material; this.slot = slot; this.defense = defense;
    }

    public ArmorMaterials m_40401_() { return material; }
    public EquipmentSlot m_40402_() { return slot; }
    public int m_40404_() { return defense; }
    public float m_40405_() { return material.toughness; }
}
