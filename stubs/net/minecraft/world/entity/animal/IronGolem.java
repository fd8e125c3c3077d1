// Stand-in for the host (Minecraft/Forge): an iron golem: fights monsters, its attackers and (unless player-built) a player whose standing with a villager near it is -100 or lower.
package net.minecraft.world.entity.animal;

import java.util.EnumSet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem implements NeutralMob {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    private boolean playerCreated;

    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.0, true));
        // The game's golem strolls within its village rather than anywhere.
        f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 6f));
        f_21346_.m_25352_(1, new DefendVillageGoal());
        f_21346_.m_25352_(2, new HurtByTargetGoal(this));
        // The game's golem targets hostile mobs other than creepers without needing sight; here it
        // is every Monster in sight, creepers included.
        f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    /** Targets a player within 10 blocks whose standing with a villager within 10 blocks is -100 or lower. */
    private class DefendVillageGoal extends TargetGoal {
        private Player foe;

        DefendVillageGoal() {
            super(IronGolem.this, false);
            m_7021_(EnumSet.of(Flag.TARGET));
        }

        @Override
        public boolean m_8036_() {
            foe = null;
            if (playerCreated) return false;
            var box = m_20191_().m_82377_(10, 8, 10);
            for (Villager v : m_9236_().m_45976_(Villager.class, box))
                for (Player p : m_9236_().m_45976_(Player.class, box))
                    if (v.standing(p) <= -100 && valid(p)) foe = p;
            return foe != null;
        }

        @Override
        public void m_8056_() {
            m_6710_(foe);
            super.m_8056_();
        }
    }

    public boolean m_28876_() {
        return playerCreated;
    }

    public void setPlayerCreated(boolean playerCreated) {
        this.playerCreated = playerCreated;
    }
}
