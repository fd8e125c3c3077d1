// Stand-in for the host (Minecraft/Forge): Drowned: a zombie kind that throws the trident it holds (a ranged goal that runs only then), as a projectile it owns.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.Level;

public class Drowned extends Zombie implements RangedAttackMob {
    public Drowned(EntityType<? extends Drowned> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 40, 10f) {
            @Override public boolean m_8036_() { return m_21205_().m_41720_() instanceof TridentItem && super.m_8036_(); }
            @Override public boolean m_8045_() { return m_21205_().m_41720_() instanceof TridentItem && super.m_8045_(); }
        });
        super.m_8099_();
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, EntityType.TRIDENT.create(m_9236_()), target, 1.6f, 14 - m_9236_().m_46791_().ordinal() * 4);
    }
}
