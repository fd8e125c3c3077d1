// Stand-in for the host (Minecraft/Forge): armour materials with durability factor and toughness.
package net.minecraft.world.item;

import java.util.Locale;

public enum ArmorMaterials {
    LEATHER(5, 0), CHAIN(15, 0), IRON(15, 0), GOLD(7, 0), DIAMOND(33, 2), NETHERITE(37, 3);

    public final int durability;
    public final float toughness;

    ArmorMaterials(int durability, float toughness) { this.durability = durability; this.toughness = toughness; }

    public String m_6082_() { return name().toLowerCase(Locale.ROOT); }
}
