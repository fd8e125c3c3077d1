// Stand-in for the host (Minecraft/Forge): Vindicator: melee illager.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Vindicator extends AbstractIllager {
    public Vindicator(EntityType<? extends Vindicator> type, Level level) { super(type, level); }

    @Override
    protected void m_8099_() { illagerGoals(true); }
}
