// Stand-in for the host (Minecraft/Forge): a mob that shoots; the shot is a projectile it owns, added to the level.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.Projectile;

public interface RangedAttackMob {
    void m_6504_(LivingEntity target, float power);

    /** Puts the projectile at the shooter's eyes, aims it at the target's body and adds it to the level. */
    static void launch(Mob shooter, Projectile p, LivingEntity target, float speed, float inaccuracy) {
        p.m_5602_(shooter);
        p.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        double dx = target.m_20185_() - p.m_20185_(), dz = target.m_20189_() - p.m_20189_();
        double dy = target.m_20227_(1.0 / 3.0) - p.m_20186_() + Math.sqrt(dx * dx + dz * dz) * 0.2;
        p.m_6686_(dx, dy, dz, speed, inaccuracy);
        shooter.m_9236_().m_7967_(p);
    }
}
