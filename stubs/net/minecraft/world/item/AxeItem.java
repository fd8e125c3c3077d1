// Stand-in for the host (Minecraft/Forge): an axe.
package net.minecraft.world.item;

public class AxeItem extends TieredItem {
    public AxeItem(String id, int maxDamage, double attackDamage) { super(id, maxDamage, attackDamage); }
}
