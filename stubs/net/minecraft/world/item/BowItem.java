// Stand-in for the host (Minecraft/Forge): a bow; shot power grows with draw time.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(String id) { super(id, 384, UseAnim.BOW); }

    /** Power 0..1 after drawing for the given ticks (full at 20). */
    public static float m_40661_(int ticks) { return Math.min(1f, Math.max(0, ticks) / 20f); }
}
