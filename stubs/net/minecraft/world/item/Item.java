// Stand-in for the host (Minecraft/Forge): an item kind with its id, durability, use animation and main-hand damage bonus.
package net.minecraft.world.item;

public class Item {
    public final String id;
    public final int maxDamage; // 0 = not damageable
    public final UseAnim useAnim; // EAT marks food
    public final double attackDamage; // main-hand attack damage modifier, 0 for non-weapons

    public Item(String id) { this(id, 0, UseAnim.NONE, 0); }

    public Item(String id, int maxDamage, UseAnim useAnim, double attackDamage) {
        this.id = id; this.maxDamage = maxDamage; this.useAnim = useAnim; this.attackDamage = attackDamage;
    }

    /** Called when a user lets go of the item after using it for the given ticks. */
    public void releaseUsing(ItemStack stack, net.minecraft.world.entity.LivingEntity user, int ticksUsed) { }

    @Override public String toString() { return "minecraft:" + id; }
}
