// Stand-in for the host (Minecraft/Forge): a llama: hits back at what hurt it and attacks wolves, spitting at its target.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.level.Level;

public class Llama extends Animal implements RangedAttackMob {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(3, new RangedAttackGoal(this, 1.25, 40, 20f));
        // The game's llama drops its revenge target once it has spat, but this plain hurt-by goal
        // keeps it.
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Wolf.class, true));
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, EntityType.LLAMA_SPIT.create(m_9236_()), target, 1.5f, 10f);
    }
}
