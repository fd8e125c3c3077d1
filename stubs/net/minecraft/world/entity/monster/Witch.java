// Stand-in for the host (Minecraft/Forge): Witch: ranged raider that throws potions at its target; when hurt it may drink a potion (item use), not throwing meanwhile.
package net.minecraft.world.entity.monster;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(2, new RangedAttackGoal(this, 1.0, 60, 10f));
        hostileGoals(false, true);
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (m_6117_()) {
            if (m_21252_() < 32) return;
            m_21253_();
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            // The game's witch picks a potion to suit its situation and gets its effects; this
            // stub always gives a plain potion with one fixed result.
            m_5634_(4f);
        } else if (m_21223_() < m_21233_() && random.m_188501_() < 0.05f) {
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.POTION));
            m_6672_(InteractionHand.MAIN_HAND);
        }
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        if (m_6117_()) return;
        RangedAttackMob.launch(this, new ThrownPotion(EntityType.POTION, m_9236_()), target, 0.75f, 8f);
    }
}
