// Stand-in for the host (Minecraft/Forge): a mob that charges a crossbow before shooting.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
    void m_6136_(boolean charging);
}
