// Stand-in for the host (Minecraft/Forge): a panda: a gene and three posture flags.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Panda extends Animal {
    public Panda(EntityType<? extends Panda> type, Level level) {
        super(type, level);
    }

    public enum Gene { NORMAL, WORRIED, PLAYFUL }

    public Gene gene = Gene.NORMAL;
    private boolean poseA, poseB, rolling;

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
