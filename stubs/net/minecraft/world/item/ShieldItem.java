// Stand-in for the host (Minecraft/Forge): a shield.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(String id) { super(id, 336, UseAnim.BLOCK, 0); }
}
