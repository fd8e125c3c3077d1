// Stand-in for the host (Minecraft/Forge): a player: name, game mode (creative/spectator), sneaking sets the crouching pose.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final String name;
    public boolean creative, spectator;

    public Player(EntityType<? extends Player> type, Level level, String name) {
        super(type, level);
        this.name = name;
    }

    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
    @Override public Component m_7755_() { return Component.m_237113_(name); }
    @Override public float m_20192_() { return m_6047_() ? 1.27f : 1.62f; }

    @Override
    public void m_8119_() {
        // Only standing and crouching here; the host's pose update also picks swimming, sleeping
        // and fall-flying poses.
        if (m_20163_() != m_6047_()) m_20124_(m_20163_() ? Pose.CROUCHING : Pose.STANDING);
        super.m_8119_();
    }
}
