// Stand-in for the host (Minecraft/Forge): Ghast: flying hostile that targets players, with a charging flag.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Ghast extends FlyingMob implements Enemy {
    private boolean charging;

    public Ghast(EntityType<? extends Ghast> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16f));
        f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public boolean m_32756_() { return charging; }
    public void setCharging(boolean c) { charging = c; }
}
