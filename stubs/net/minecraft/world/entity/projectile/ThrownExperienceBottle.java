// Stand-in for the host (Minecraft/Forge): a thrown bottle o' enchanting.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Breaks without dropping experience, unlike the host's bottle.
 */
public class ThrownExperienceBottle extends ThrowableProjectile {
    public ThrownExperienceBottle(EntityType<? extends ThrownExperienceBottle> type, Level level) { super(type, level); }

    public ThrownExperienceBottle(Level level, LivingEntity shooter) { super(EntityType.EXPERIENCE_BOTTLE, level, shooter); }
}
