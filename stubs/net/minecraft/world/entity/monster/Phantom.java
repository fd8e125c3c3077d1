// Stand-in for the host (Minecraft/Forge): Phantom: flying hostile that targets players.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Phantom extends FlyingMob implements Enemy {
    public Phantom(EntityType<? extends Phantom> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true)); }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
