// Stand-in for the host (Minecraft/Forge): a villager with a head-shake countdown; collects bread lying near it.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    private int shakeTicks;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (shakeTicks > 0) shakeTicks--;
    }

    public int m_35303_() {
        return shakeTicks;
    }

    public void m_35319_(int ticks) {
        shakeTicks = ticks;
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        m_6274_().collectWantedItems(this, s -> s.m_41720_() == Items.BREAD);
    }
}
