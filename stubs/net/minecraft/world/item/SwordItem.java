// Stand-in for the host (Minecraft/Forge): a sword.
package net.minecraft.world.item;

public class SwordItem extends TieredItem {
    public SwordItem(String id, int maxDamage, double attackDamage) { super(id, maxDamage, attackDamage); }
}
