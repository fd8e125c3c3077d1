// Stand-in for the host (Minecraft/Forge): a panda: a gene (the aggressive one reads as aggressive) and three posture flags; hurt, it targets its attacker (an aggressive one alerts other pandas) and fights in melee unless in a posture.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        f_21345_.m_25352_(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override public boolean m_8036_() { return !inPosture() && super.m_8036_(); }
            @Override public boolean m_8045_() { return !inPosture() && super.m_8045_(); }
        });
        f_21346_.m_25352_(1, new HurtByTargetGoal(this) {
            @Override public void m_8056_() {
                super.m_8056_();
                // In the game, any hurt panda alerts the nearby pandas that are themselves
                // aggressive; here only an aggressive panda alerts, and it rouses every panda
                // without a target.
                if (gene != Gene.AGGRESSIVE) return;
                for (Panda p : m_9236_().m_45976_(Panda.class, m_20191_().m_82400_(m_7623_())))
                    if (p != Panda.this && p.m_5448_() == null) p.m_6710_(m_5448_());
            }
        });
    }

    private boolean inPosture() {
        return poseA || poseB || rolling;
    }

    public enum Gene { NORMAL, WORRIED, PLAYFUL, AGGRESSIVE }

    public Gene gene = Gene.NORMAL;
    private boolean poseA, poseB, rolling;

    @Override
    public boolean m_5912_() {
        return gene == Gene.AGGRESSIVE;
    }

    public boolean m_29162_() {
        return gene == Gene.WORRIED;
    }

    public boolean m_29163_() {
        return gene == Gene.PLAYFUL;
    }

    public boolean m_29150_() {
        return poseA;
    }

    public void m_29208_(boolean b) {
        poseA = b;
    }

    public boolean m_29152_() {
        return poseB;
    }

    public void setPoseB(boolean b) {
        poseB = b;
    }

    public boolean m_29156_() {
        return rolling;
    }

    public void m_29222_(boolean b) {
        rolling = b;
    }
}
