// Stand-in for the host (Minecraft/Forge): a stack of an item with count, damage and a crossbow charged flag.
package net.minecraft.world.item;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);
    private static final UUID WEAPON_DAMAGE = UUID.nameUUIDFromBytes("weapon damage".getBytes());
    private final Item item;
    private int count, damage;
    boolean charged; // crossbow loaded

    public ItemStack(Item item) { this(item, 1); }

    public ItemStack(Item item, int count) { this.item = item == null ? Items.AIR : item; this.count = count; }

    public boolean m_41619_() { return item == Items.AIR || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.AIR : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41774_(int n) { count -= n; }

    public ItemStack m_41620_(int n) {
        int k = Math.min(n, m_41613_());
        ItemStack r = m_41777_();
        r.count = k;
        count -= k;
        return r;
    }

    public ItemStack m_255036_(int n) {
        ItemStack c = m_41777_();
        if (!c.m_41619_()) c.count = n;
        return c;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack c = new ItemStack(item, count);
        c.damage = damage; c.charged = charged;
        return c;
    }

    /**
     * The host also treats stacks tagged unbreakable as not damageable; stacks here carry no tags.
     */
    public boolean m_41763_() { return item.maxDamage > 0; }
    public int m_41773_() { return damage; }
    public void m_41721_(int d) { damage = Math.max(0, d); }
    public int m_41776_() { return item.maxDamage; }
    public boolean m_41614_() { return m_41720_().useAnim == UseAnim.EAT; }
    public UseAnim m_41780_() { return m_41720_().useAnim; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }

    /** Attribute modifiers the stack grants in a slot; absent attributes map to an empty list. */
    public Object2ObjectMap<Attribute, Collection<AttributeModifier>> m_41638_(EquipmentSlot slot) {
        Object2ObjectMap<Attribute, Collection<AttributeModifier>> m = new Object2ObjectOpenHashMap<>();
        m.defaultReturnValue(List.of());
        Item i = m_41720_();
        // Only main-hand attack damage is granted here; the host's weapons also give attack speed,
        // and its armour gives armour and toughness in its own slot.
        if (slot == EquipmentSlot.MAINHAND && i.attackDamage != 0)
            m.put(Attributes.f_22281_, List.of(new AttributeModifier(WEAPON_DAMAGE, "Weapon modifier", i.attackDamage, AttributeModifier.Operation.ADDITION)));
        return m;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
