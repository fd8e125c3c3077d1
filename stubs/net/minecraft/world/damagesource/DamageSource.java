// Stand-in for the host (Minecraft/Forge): where damage came from: the attacker and the entity that hit directly.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity attacker, direct;

    public DamageSource(Entity attacker) { this(attacker, attacker); }

    public DamageSource(Entity attacker, Entity direct) { this.attacker = attacker; this.direct = direct; }

    public Entity m_7639_() { return attacker; }
    public Entity m_7640_() { return direct; }
}
