// Stand-in for the host (Minecraft/Forge): Evoker: spellcaster that keeps away from players it targets.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(3, new AvoidEntityGoal<>(this, Player.class, 8f, 0.6, 1.0));
        illagerGoals(false);
    }
}
