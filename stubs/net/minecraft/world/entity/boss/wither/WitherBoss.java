// Stand-in for the host (Minecraft/Forge): WitherBoss: flies (no gravity); invulnerable ticks count down (no damage meanwhile); powered at half health.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class WitherBoss extends Monster {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
        noGravity = true;
    }

    @Override
    protected void m_8099_() { hostileGoals(false, true); }

    public int m_31502_() { return invulnerableTicks; }
    public void setInvulnerableTicks(int t) { invulnerableTicks = t; }
    public boolean m_7090_() { return m_21223_() <= m_21233_() / 2; }

    /**
     * Unlike the game, this stub refuses every damage source while invulnerable, out-of-world
     * damage included, and lets arrows hit a powered wither.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return invulnerableTicks <= 0 && super.m_6469_(source, amount); }

    @Override
    public void m_8119_() {
        if (invulnerableTicks > 0) invulnerableTicks--;
        super.m_8119_();
    }

    @Override public MobType m_6336_() { return MobType.f_21641_; }
}
