// Stand-in for the host (Minecraft/Forge): a thrown splash potion.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * No effects on impact, unlike host potions.
 */
public class ThrownPotion extends ThrowableProjectile {
    public ThrownPotion(EntityType<? extends ThrownPotion> type, Level level) { super(type, level); }

    public ThrownPotion(Level level, LivingEntity shooter) { super(EntityType.POTION, level, shooter); }
}
