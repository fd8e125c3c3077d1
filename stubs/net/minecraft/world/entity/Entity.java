// Stand-in for the host (Minecraft/Forge): base entity: id, UUID, level, position/rotation, velocity with simple physics, fire (put out by water or rain), flags, riding, persistent data.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    /**
     * Seeds come from a counter shared by the whole process, so runs repeat, whereas Minecraft
     * seeds each entity's random unpredictably.
     */
    private static final AtomicLong SEEDS = new AtomicLong(1);
    private final EntityType<?> type;
    private final Level level;
    /**
     * The id stays -1 until setId is called, whereas Minecraft gives every entity a fresh id from
     * a counter when it is constructed.
     */
    private int id = -1;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    public int f_19797_;
    public boolean f_19862_;   // horizontal collision during the last move
    public boolean f_19812_;   // velocity changed by an impulse
    public boolean f_146808_;  // stuck in powder snow
    protected float yRot, xRot;
    private Vec3 delta = Vec3.f_82478_;
    private boolean onGround, removed, shiftKey, sprinting, invisible;
    protected boolean noGravity;
    protected float maxUpStep = 0.6f;
    private int fireTicks;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final CompoundTag persistentData = new CompoundTag();
    protected final RandomSource random = new RandomSource(SEEDS.getAndIncrement() * 0x9E3779B97F4A7C15L);
    public String team;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> m_6095_() { return type; }
    public int m_19879_() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level m_9236_() { return level; }
    public CompoundTag getPersistentData() { return persistentData; }
    public RandomSource m_217043_() { return random; }
    public float m_274421_() { return maxUpStep; }
    /** Light level at the eyes, 0..1. */
    public float m_213856_() { return level.m_46803_(BlockPos.m_274561_(x, m_20188_(), z)) / 15f; }
    public Component m_7755_() { return Component.m_237113_(type.id); }

    // position and size
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z) { m_6034_(x, y, z); f_19854_ = x; f_19855_ = y; f_19856_ = z; }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public double m_20227_(double frac) { return y + m_20206_() * frac; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public int m_146903_() { return (int) Math.floor(x); }
    public int m_146904_() { return (int) Math.floor(y); }
    public int m_146907_() { return (int) Math.floor(z); }
    public float m_20205_() { return type.width; }
    public float m_20206_() { return type.height; }
    public float m_20192_() { return m_20206_() * 0.85f; }
    public double m_20188_() { return y + m_20192_(); }
    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }
    public AABB m_20191_() { return boxAt(x, y, z); }
    protected AABB boxAt(double px, double py, double pz) {
        double w = m_20205_() / 2;
        return new AABB(px - w, py, pz - w, px + w, py + m_20206_(), pz + w);
    }

    // distances
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }

    // rotation
    public float m_146908_() { return yRot; }
    public void m_146922_(float r) { yRot = r; }
    public float getXRot() { return xRot; }
    public void setXRot(float r) { xRot = r; }
    /**
     * This returns the body yaw here, whereas Minecraft's base Entity returns 0 and only living
     * entities keep a separate head yaw.
     */
    public float m_6080_() { return yRot; }
    public Vec3 m_20154_() {
        // The look vector is built from m_6080_ here, so a subclass that overrides it also steers
        // this vector, whereas Minecraft builds it from yRot and xRot.
        double yr = Math.toRadians(m_6080_()), xr = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yr) * Math.cos(xr), -Math.sin(xr), Math.cos(yr) * Math.cos(xr));
    }

    // velocity
    public Vec3 m_20184_() { return delta; }
    public void m_20256_(Vec3 v) { delta = v; }
    public void m_20334_(double dx, double dy, double dz) { delta = new Vec3(dx, dy, dz); }

    // state flags
    public boolean m_20096_() { return onGround; }
    public boolean isNoGravity() { return noGravity; }
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public boolean m_20142_() { return sprinting; }
    public void setSprinting(boolean b) { sprinting = b; }
    public boolean m_20145_() { return invisible; }
    public void setInvisible(boolean b) { invisible = b; }
    public boolean m_20163_() { return shiftKey; }
    public void m_20260_(boolean b) { shiftKey = b; }
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public boolean m_6069_() { return sprinting && m_5842_(); }
    public boolean m_5825_() { return type.fireImmune; }
    public boolean m_6060_() { return fireTicks > 0 && !m_5825_(); }
    public void setFireTicks(int t) { fireTicks = t; }
    public boolean m_7307_(Entity other) { return team != null && other != null && team.equals(other.team); }

    // fluids and weather at the entity
    public boolean m_20069_() { return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13131_); }
    public boolean m_20072_() { return m_20069_(); }
    public boolean m_5842_() { return level.m_6425_(BlockPos.m_274561_(x, m_20188_(), z)).m_205070_(FluidTags.f_13131_); }
    public boolean m_20077_() { return level.m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_); }
    public boolean m_20071_() { return m_20069_() || level.m_46758_(m_20183_()) || level.m_46758_(BlockPos.m_274561_(x, y + m_20206_(), z)); }

    // riding
    public boolean m_20160_() { return !passengers.isEmpty(); }
    public boolean m_20159_() { return vehicle != null; }
    public Entity m_20202_() { return vehicle; }
    public List<Entity> m_20197_() { return passengers; }
    public LivingEntity m_146895_() { return !passengers.isEmpty() && passengers.get(0) instanceof LivingEntity l ? l : null; }
    public boolean startRiding(Entity v) {
        if (v == this || v == vehicle || !v.canAddPassenger(this)) return false;
        stopRiding();
        vehicle = v;
        v.passengers.add(this);
        return true;
    }
    protected boolean canAddPassenger(Entity e) { return passengers.isEmpty(); }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }

    // removal
    public void m_146870_() {
        if (removed) return;
        removed = true;
        stopRiding();
        new ArrayList<>(passengers).forEach(Entity::stopRiding);
        if (level != null) level.removeEntity(this);
    }

    /** Drops a copy of the stack as an item entity at this entity's feet. */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(level, x, y, z, stack.m_41777_());
        e.m_32010_(10);
        return level.m_7967_(e) ? e : null;
    }

    public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) { return false; }

    /** One tick: remember the old position, count the tick, ride or move by velocity. */
    public void m_8119_() {
        f_19854_ = x; f_19855_ = y; f_19856_ = z;
        f_19797_++;
        if (fireTicks > 0) fireTicks = m_20071_() ? 0 : fireTicks - 1; // water or rain puts it out
        aiStep();
        if (vehicle != null) { m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_() * 0.75, vehicle.z); return; }
        move();
    }

    protected void aiStep() { }

    protected double drag() { return m_20069_() ? 0.8 : onGround ? 0.546 : 0.91; }

    protected double gravity() { return noGravity ? 0 : m_20069_() ? 0.02 : 0.08; }

    /** Moves by the velocity, stopping at blocks, then applies gravity and damping. */
    protected void move() {
        double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
        f_19862_ = false;
        double ny = y + dy;
        // A blocked horizontal move sets both x and z to zero here, whereas Minecraft clips each
        // axis against block shapes, so entities slide along walls.
        if ((dx != 0 || dz != 0) && !level.m_45756_(this, boxAt(x + dx, y, z + dz))) {
            if (onGround && level.m_45756_(this, boxAt(x + dx, y + maxUpStep, z + dz))) { ny = y + maxUpStep; dy = 0; } // step up onto a low block, then settle
            else { f_19862_ = true; dx = 0; dz = 0; }
        }
        if (dy > 0 && !level.m_45756_(this, boxAt(x + dx, ny, z + dz))) { ny = y; dy = 0; }
        for (double cy = y; dy < 0 && cy > ny; ) {   // fall in half-block steps, land on the first block top
            double next = Math.max(ny, cy - 0.5);
            if (!level.m_45756_(this, boxAt(x + dx, next, z + dz))) { ny = Math.min(cy, Math.floor(next) + 1); dy = 0; }
            cy = next;
        }
        m_6034_(x + dx, ny, z + dz);
        onGround = dy <= 0 && !level.m_45756_(this, boxAt(x, y - 0.01, z));
        if (onGround && dy < 0) dy = 0;
        double drag = drag();
        delta = new Vec3(dx * drag, (dy - (onGround ? 0 : gravity())) * 0.98, dz * drag);
        f_19812_ = false;
    }
}
