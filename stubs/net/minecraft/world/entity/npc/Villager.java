// Stand-in for the host (Minecraft/Forge): a villager with a head-shake countdown and each player's standing (each hit lowers it by 25); collects bread lying near it.
package net.minecraft.world.entity.npc;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Villager extends AbstractVillager {
    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    private int shakeTicks;
    /**
     * One plain number per player that never fades, unlike the host's villager, whose reputation
     * comes from gossip that decays over time.
     */
    private final Map<UUID, Integer> standing = new HashMap<>();

    public int standing(Player p) {
        return standing.getOrDefault(p.m_20148_(), 0);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof Player p) standing.merge(p.m_20148_(), -25, Integer::sum);
        return hurt;
    }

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
