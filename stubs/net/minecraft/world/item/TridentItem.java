// Stand-in for the host (Minecraft/Forge): a trident (melee and thrown).
package net.minecraft.world.item;

public class TridentItem extends Item {
    public TridentItem(String id) { super(id, 250, UseAnim.SPEAR, 8); }
}
