// Stand-in for the host (Minecraft/Forge): Shulker: stationary hostile that targets players and shoots bullets while its LOOK goals are free.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Shulker extends AbstractGolem implements Enemy {
    public Shulker(EntityType<? extends Shulker> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new LookAtPlayerGoal(this, Player.class, 8f));
        f_21345_.m_25352_(4, new BulletGoal());
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private class BulletGoal extends Goal {
        private int cooldown;
        BulletGoal() { m_7021_(EnumSet.of(Flag.LOOK)); }
        @Override public boolean m_8036_() { LivingEntity t = m_5448_(); return t != null && t.m_6084_() && m_20280_(t) < 400; }
        @Override public void m_8037_() {
            LivingEntity t = m_5448_();
            m_21563_().m_24960_(t, 180f, 180f);
            if (--cooldown <= 0 && m_21574_().m_148306_(t)) {
                // In the game the bullet homes in on its target and the reload is randomised; here
                // it flies straight and reloads in a fixed 40 ticks.
                RangedAttackMob.launch(Shulker.this, EntityType.SHULKER_BULLET.create(m_9236_()), t, 0.6f, 0f);
                cooldown = 40;
            }
        }
    }
}
