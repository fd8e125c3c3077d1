// Stand-in for the host (Minecraft/Forge): AbstractSkeleton: bow or melee attack goal chosen by the main-hand weapon; shoots arrows; burns in daylight (not the wither skeleton).
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class AbstractSkeleton extends Monster implements RangedAttackMob {
    private final RangedBowAttackGoal<AbstractSkeleton> bowGoal = new RangedBowAttackGoal<>(this, 1.0, 20, 15f);
    private final MeleeAttackGoal meleeGoal = new MeleeAttackGoal(this, 1.2, false);

    public AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        // The game gives the bow with default gear at spawn, not in the constructor as here.
        if (!(this instanceof WitherSkeleton)) m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.BOW));
        m_32164_();
    }

    @Override
    protected void m_8099_() {
        // The game also avoids sun and wolves and targets turtles.
        f_21345_.m_25352_(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8f));
        f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
    }

    /** Puts the bow goal in when holding a bow, the melee goal otherwise. */
    public void m_32164_() {
        f_21345_.m_148105_().removeIf(w -> {
            boolean mine = w.m_26015_() == bowGoal || w.m_26015_() == meleeGoal;
            if (mine && w.m_7620_()) w.m_8041_();
            return mine;
        });
        // The game lengthens the bow interval to 40 ticks below hard difficulty, but here it stays
        // 20.
        f_21345_.m_25352_(4, m_21205_().m_41720_() instanceof BowItem ? bowGoal : meleeGoal);
    }

    @Override
    public void m_6504_(LivingEntity target, float power) {
        RangedAttackMob.launch(this, new Arrow(EntityType.ARROW, m_9236_()), target, 1.6f, 14 - m_9236_().m_46791_().ordinal() * 4);
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
    @Override protected boolean burnsInDaylight() { return !(this instanceof WitherSkeleton); }
}
