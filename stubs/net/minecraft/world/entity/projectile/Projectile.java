// Stand-in for the host (Minecraft/Forge): a thrown or shot entity: owner, shoot direction with spread, flight that hits the first entity or block.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    /** Starts at the shooter's eyes, owned by it. */
    protected Projectile(EntityType<? extends Projectile> type, Level level, LivingEntity shooter) {
        this(type, level);
        moveTo(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        m_5602_(shooter);
    }

    public Entity m_19749_() { return owner != null && !owner.m_213877_() ? owner : null; }
    public void m_5602_(Entity e) { owner = e; }

    /** Direction (x,y,z) normalised, spread by inaccuracy, times velocity; faces the flight. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len < 1e-9) return;
        x = x / len + random.nextGaussian() * 0.0075 * inaccuracy;
        y = y / len + random.nextGaussian() * 0.0075 * inaccuracy;
        z = z / len + random.nextGaussian() * 0.0075 * inaccuracy;
        m_20334_(x * velocity, y * velocity, z * velocity);
        m_146922_((float) Math.toDegrees(Math.atan2(x, z)));
        setXRot((float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))));
    }

    protected float damage() { return 0; }
    protected float damage(Entity hit) { return damage(); }

    @Override protected double gravity() { return 0.03; }
    @Override protected double drag() { return 0.99; }

    @Override
    public void m_8119_() {
        Vec3 from = m_20182_(), v = m_20184_(), to = from.m_82549_(v);
        Entity owner = m_19749_();
        Entity hit = null;
        double best = Double.MAX_VALUE;
        AABB sweep = m_20191_().m_82386_(v.f_82479_ / 2, v.f_82480_ / 2, v.f_82481_ / 2).m_82377_(Math.abs(v.f_82479_) / 2 + 0.3, Math.abs(v.f_82480_) / 2 + 0.3, Math.abs(v.f_82481_) / 2 + 0.3);
        // Only living entities are hit and the owner never is; the host's projectiles can strike
        // other pickable entities, and their owner once clear of it.
        for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, sweep, e -> e != owner && e.m_6084_())) {
            var p = e.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (p.isPresent() && p.get().m_82557_(from) < best) { best = p.get().m_82557_(from); hit = e; }
        }
        if (hit != null) {
            hit.m_6469_(new DamageSource(owner, this), damage(hit));
            m_146870_();
            return;
        }
        super.m_8119_();
        Vec3 moved = m_20182_();
        if (moved.m_82557_(to) > 1e-6) onHitBlock();
    }

    protected void onHitBlock() { m_146870_(); }
}
