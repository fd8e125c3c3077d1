// Stand-in for the host (Minecraft/Forge): a thrown snowball: hurts only blazes.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.level.Level;

public class Snowball extends ThrowableProjectile {
    public Snowball(EntityType<? extends Snowball> type, Level level) { super(type, level); }

    public Snowball(Level level, LivingEntity shooter) { super(EntityType.SNOWBALL, level, shooter); }

    @Override protected float damage(Entity hit) { return hit instanceof Blaze ? 3 : 0; }
}
