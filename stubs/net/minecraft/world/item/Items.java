// Stand-in for the host (Minecraft/Forge): the item constants the mod and the stand-in use.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class Items {
    public static final Item AIR = new Item("air");
    public static final Item f_42417_ = new Item("gold_ingot");
    public static final Item f_42747_ = new Item("totem_of_undying");
    public static final Item BOW = new BowItem("bow");
    public static final Item CROSSBOW = new CrossbowItem("crossbow");
    public static final Item TRIDENT = new TridentItem("trident");
    public static final Item SHIELD = new ShieldItem("shield");
    public static final Item IRON_SWORD = new SwordItem("iron_sword", 250, 5);
    public static final Item DIAMOND_SWORD = new SwordItem("diamond_sword", 1561, 6);
    public static final Item IRON_AXE = new AxeItem("iron_axe", 250, 8);
    public static final Item LEATHER_HELMET = new ArmorItem("leather_helmet", ArmorMaterials.LEATHER, EquipmentSlot.HEAD, 1);
    public static final Item IRON_HELMET = new ArmorItem("iron_helmet", ArmorMaterials.IRON, EquipmentSlot.HEAD, 2);
    public static final Item IRON_CHESTPLATE = new ArmorItem("iron_chestplate", ArmorMaterials.IRON, EquipmentSlot.CHEST, 6);
    /**
     * Unlike the game, bread and potion are plain items marked only by their use animation: bread
     * has no nutrition values and the potion no effect.
     */
    public static final Item BREAD = new Item("bread", 0, UseAnim.EAT, 0);
    public static final Item POTION = new Item("potion", 0, UseAnim.DRINK, 0);
}
