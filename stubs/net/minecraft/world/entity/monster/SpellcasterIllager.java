// Stand-in for the host (Minecraft/Forge): SpellcasterIllager: casting a spell lasts a number of ticks.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SpellcasterIllager extends AbstractIllager {
    private int spellTicks;

    public SpellcasterIllager(EntityType<? extends SpellcasterIllager> type, Level level) { super(type, level); }

    public boolean m_33736_() { return spellTicks > 0; }
    public void castSpell(int ticks) { spellTicks = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (spellTicks > 0) spellTicks--;
    }
}
