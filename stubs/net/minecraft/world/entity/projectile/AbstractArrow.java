// Stand-in for the host (Minecraft/Forge): an arrow: flies as the host's arrows (x 0.99, then 0.05 down); damage 2 x speed; sticks in a block it hits and vanishes after 1200 ticks there.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    private boolean inGround;
    private int groundTicks;

    public AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level, LivingEntity shooter) { super(type, level, shooter); }

    public boolean inGround() { return inGround; }

    @Override protected float damage() { return (float) Math.ceil(2 * m_20184_().m_82553_()); }
    @Override protected double gravity() { return 0.05; }
    @Override protected double drag() { return m_20069_() ? 0.6 : 0.99; }

    /** The host's arrow step: moves, velocity x 0.99 (0.6 in water), then 0.05 down. */
    @Override
    protected void move() {
        double vy = m_20184_().f_82480_, drag = drag();
        super.move();
        m_20334_(m_20184_().f_82479_, vy * drag - gravity(), m_20184_().f_82481_);
    }

    @Override protected void onHitBlock() { inGround = true; m_20334_(0, 0, 0); }

    @Override
    public void m_8119_() {
        if (!inGround) { super.m_8119_(); return; }
        f_19797_++;
        if (++groundTicks >= 1200) m_146870_();
    }
}
