// Stand-in for the host (Minecraft/Forge): a snow golem: targets monsters (not creepers) and throws snowballs at them; strolls; hurt by water.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.level.Level;

public class SnowGolem extends AbstractGolem implements RangedAttackMob {
    public SnowGolem(EntityType<? extends SnowGolem> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new RangedAttackGoal(this, 1.25, 20, 10f));
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0));
        // The game's snow golem throws at creepers too, since its filter asks only for Enemy.
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Mob.class, true, e -> e instanceof Enemy && !(e instanceof Creeper)));
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, new Snowball(m_9236_(), this), target, 1.6f, 12f);
    }

    @Override public boolean m_6126_() { return true; } // hurt by water
}
