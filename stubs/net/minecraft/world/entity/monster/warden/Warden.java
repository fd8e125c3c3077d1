// Stand-in for the host (Minecraft/Forge): Warden: brain-driven: angered by a hit, sonic boom then cooldown memory, darkness pulse on nearby players.
package net.minecraft.world.entity.monster.warden;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
        attributes.set(Attributes.MAX_HEALTH, 500).set(Attributes.MOVEMENT_SPEED, 0.3);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker != this)
            m_6274_().m_21882_(MemoryModuleType.f_26372_, attacker, Long.MAX_VALUE);
        return hurt;
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (f_19797_ % 120 == 1)
            for (Player p : m_9236_().m_6443_(Player.class, m_20191_().m_82400_(20), p -> p.m_6084_()))
                p.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 260, 0));
        LivingEntity t = m_6274_().m_21952_(MemoryModuleType.f_26372_).orElse(null);
        if (t == null) return;
        if (!t.m_6084_()) { m_6274_().m_21936_(MemoryModuleType.f_26372_); return; }
        double dx = t.m_20185_() - m_20185_(), dz = t.m_20189_() - m_20189_();
        if (!m_6274_().m_21874_(MemoryModuleType.f_217775_) && dx * dx + dz * dz <= 15 * 15
                && Math.abs(t.m_20186_() - m_20186_()) <= 20 && m_142582_(t)) {
            // The game's sonic boom follows a wind-up delay, uses its own armour-ignoring damage
            // type and knocks the target back; here the 10 damage lands at once.
            t.m_6469_(new DamageSource(this, null), 10f);
            m_6274_().m_21882_(MemoryModuleType.f_217775_, true, 40);
        }
    }
}
