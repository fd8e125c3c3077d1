// Stand-in for the host (Minecraft/Forge): projectile helpers.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public final class ProjectileUtil {
    private ProjectileUtil() { }

    /** The hand whose item matches: main hand first, else off hand. */
    public static InteractionHand getWeaponHoldingHand(LivingEntity e, Predicate<Item> weapon) {
        return weapon.test(e.m_21205_().m_41720_()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
