// Stand-in for the host (Minecraft/Forge): Slime: sized hostile (its box scales with its size) that targets players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8f));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public int m_33632_() { return size; }
    /**
     * Stores only the size; the game's setter also rescales health, speed and attack damage.
     */
    public void setSize(int s) { size = s; }

    @Override public float m_20205_() { return super.m_20205_() * size; }
    @Override public float m_20206_() { return super.m_20206_() * size; }
}
