// Stand-in for the host (Minecraft/Forge): a tool or weapon item with durability and a damage bonus.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(String id, int maxDamage, double attackDamage) { super(id, maxDamage, UseAnim.NONE, attackDamage); }
}
