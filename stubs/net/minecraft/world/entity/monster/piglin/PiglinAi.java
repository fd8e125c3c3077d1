// Stand-in for the host (Minecraft/Forge): PiglinAi: the piglins' gold item and the gold-armour test.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public class PiglinAi {
    public static final Item f_34794_ = Items.f_42417_;

    /** True when any armour slot holds a gold armour piece. */
    public static boolean m_34808_(LivingEntity e) {
        for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            if (e.m_6844_(s).m_41720_() instanceof ArmorItem a && a.m_40401_() == ArmorMaterials.GOLD) return true;
        return false;
    }
}
