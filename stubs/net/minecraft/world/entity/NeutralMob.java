// Stand-in for the host (Minecraft/Forge): a mob that only fights when provoked.
package net.minecraft.world.entity;

public interface NeutralMob {
    /** Angry while it has a target, unless the kind keeps its own anger timer. */
    default boolean m_21660_() { return this instanceof Mob m && m.m_5448_() != null; }
}
