// Stand-in for the host (Minecraft/Forge): AbstractIllager: base of the illager raiders.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class AbstractIllager extends Raider {
    public AbstractIllager(EntityType<? extends AbstractIllager> type, Level level) { super(type, level); }

    /** The hostile set plus villager and iron golem targets. */
    protected void illagerGoals(boolean melee) {
        hostileGoals(melee, true);
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    @Override public MobType m_6336_() { return MobType.f_21643_; }
}
