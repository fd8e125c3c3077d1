// Stand-in for the host (Minecraft/Forge): a thrown projectile (breaks on the first hit).
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ThrowableProjectile extends Projectile {
    public ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) { super(type, level); }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level, LivingEntity shooter) { super(type, level, shooter); }
}
