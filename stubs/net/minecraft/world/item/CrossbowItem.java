// Stand-in for the host (Minecraft/Forge): a crossbow; the loaded state is kept on the stack.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(String id) { super(id, 465, UseAnim.CROSSBOW); }

    public static boolean m_40932_(ItemStack s) { return s.charged; }
    public static void m_40884_(ItemStack s, boolean charged) { s.charged = charged; }
    public static int m_40939_(ItemStack s) { return 25; }
}
