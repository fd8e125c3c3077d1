// Stand-in for the host (Minecraft/Forge): a fox: stalking posture flags; hunts chickens and rabbits near it in melee.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.level.Level;

public class Fox extends Animal {
    public Fox(EntityType<? extends Fox> type, Level level) {
        super(type, level);
    }

    private boolean stagedA, crouching, stagedB;

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(3, new MeleeAttackGoal(this, 1.2, true));
        // The game's fox picks prey without line of sight and also hunts baby turtles and fish.
        f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Chicken.class, true));
        f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, Rabbit.class, true));
    }

    public boolean m_28559_() {
        return stagedA;
    }

    public void m_28616_(boolean b) {
        stagedA = b;
    }

    @Override
    public boolean m_6047_() {
        return crouching;
    }

    public void m_28614_(boolean b) {
        crouching = b;
    }

    public boolean m_28557_() {
        return stagedB;
    }

    public void m_28612_(boolean b) {
        stagedB = b;
    }
}
