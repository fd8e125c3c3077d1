// Stand-in for the host (Minecraft/Forge): Piglin: holds a crossbow; with it walks into range of its brain attack target, charges (flag), shoots; else fights in melee.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {
    private boolean charging;
    private final RangedCrossbowAttackGoal<Piglin> crossbowAttack = new RangedCrossbowAttackGoal<>(this, 1.0, 8f) {
        @Override protected LivingEntity target() { return m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null); }
    };

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
    }

    public boolean isChargingCrossbow() { return charging; }

    /** The crossbow goal, run by the brain on its attack target (stopped when the target is gone mid-charge); melee without a crossbow. */
    @Override
    protected void fight() {
        if (!(m_21205_().m_41720_() instanceof CrossbowItem)) super.fight();
        else if (m_6274_().m_21874_(MemoryModuleType.f_26372_)) crossbowAttack.m_8037_();
        else if (charging) crossbowAttack.m_8041_();
    }

    @Override public void m_6136_(boolean c) { charging = c; }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, new Arrow(EntityType.ARROW, m_9236_()), target, power, 14 - m_9236_().m_46791_().ordinal() * 4);
    }
}
