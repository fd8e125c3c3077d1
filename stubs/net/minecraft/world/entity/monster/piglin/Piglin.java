// Stand-in for the host (Minecraft/Forge): Piglin: holds a crossbow; charging flag; shoots arrows.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Piglin extends AbstractPiglin implements CrossbowAttackMob {
    private boolean charging;

    public Piglin(EntityType<? extends Piglin> type, Level level) {
        super(type, level);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
    }

    public boolean isChargingCrossbow() { return charging; }
    @Override public void m_6136_(boolean c) { charging = c; }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, new Arrow(EntityType.ARROW, m_9236_()), target, power, 14 - m_9236_().m_46791_().ordinal() * 4);
    }
}
