// Stand-in for the host (Minecraft/Forge): a crossbow; loaded when released after a full charge, the state kept on the stack.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(String id) { super(id, 465, UseAnim.CROSSBOW); }

    public static boolean m_40932_(ItemStack s) { return s.charged; }
    public static void m_40884_(ItemStack s, boolean charged) { s.charged = charged; }
    public static int m_40939_(ItemStack s) { return 25; }

    /** Released after a full charge: the crossbow is loaded. */
    @Override
    public void releaseUsing(ItemStack stack, net.minecraft.world.entity.LivingEntity user, int ticksUsed) {
        if (ticksUsed >= m_40939_(stack)) m_40884_(stack, true);
    }
}
