// Stand-in for the host (Minecraft/Forge): Witch: ranged raider that throws potions at its target.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 60, 10f));
        hostileGoals(false, true);
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, new ThrownPotion(EntityType.POTION, m_9236_()), target, 0.75f, 8f);
    }
}
