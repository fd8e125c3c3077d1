// Stand-in for the host (Minecraft/Forge): a wandering trader: drinks (item use, 32 ticks) to turn invisible at night and visible by day.
package net.minecraft.world.entity.npc;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class WanderingTrader extends AbstractVillager {
    public WanderingTrader(EntityType<? extends WanderingTrader> type, Level level) {
        super(type, level);
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        boolean day = m_9236_().m_46461_();
        if (m_6117_()) {
            if (m_21252_() < 32) return;
            m_21253_();
            m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
            setInvisible(!day);
        } else if (day == m_20145_()) {
            m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.POTION));
            m_6672_(InteractionHand.MAIN_HAND);
        }
    }
}
