// Stand-in for the host (Minecraft/Forge): Pillager: crossbow illager; charging flag; shoots arrows.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.RangedCrossbowAttackGoal;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Pillager extends AbstractIllager implements CrossbowAttackMob {
    private boolean charging;

    public Pillager(EntityType<? extends Pillager> type, Level level) {
        super(type, level);
        m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.CROSSBOW));
    }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(3, new RangedCrossbowAttackGoal<>(this, 1.0, 8f));
        illagerGoals(false);
    }

    public boolean m_33309_() { return charging; }
    @Override public void m_6136_(boolean c) { charging = c; }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        // The game shoots through the held crossbow, so its loaded ammunition and enchantments
        // count; this stub always launches one new arrow.
        RangedAttackMob.launch(this, new Arrow(EntityType.ARROW, m_9236_()), target, 1.6f, 14 - m_9236_().m_46791_().ordinal() * 4);
    }
}
