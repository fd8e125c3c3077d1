// Stand-in for the host (Minecraft/Forge): Brain, a mob's memories (value plus optional ticks left, counted down by tick()), shared sensing of an attack target, prey and wanted items, melee on the attack target.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class Brain {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> ttl = new HashMap<>();
    private int nextHit;

    public boolean m_21874_(MemoryModuleType<?> type) { return memories.containsKey(type); }
    @SuppressWarnings("unchecked")
    public <U> Optional<U> m_21952_(MemoryModuleType<U> type) { return Optional.ofNullable((U) memories.get(type)); }
    public void m_21936_(MemoryModuleType<?> type) { memories.remove(type); ttl.remove(type); }
    public <U> void m_21882_(MemoryModuleType<U> type, U value, long ticks) {
        if (value == null) { m_21936_(type); return; }
        memories.put(type, value);
        ttl.put(type, ticks);
    }

    // Called once per owner tick: expires timed memories.
    public void tick() {
        ttl.replaceAll((k, t) -> t - 1);
        ttl.entrySet().removeIf(e -> { if (e.getValue() <= 0) { memories.remove(e.getKey()); return true; } return false; });
    }

    /** Forgets a dead or untargetable attack target; remembers the nearest seen player within range that passes the test. */
    public void senseAttackTarget(Mob owner, double range, Predicate<Player> fights) {
        LivingEntity t = (LivingEntity) memories.get(MemoryModuleType.f_26372_);
        if (t != null && (!t.m_6084_() || !owner.m_6779_(t))) m_21936_(MemoryModuleType.f_26372_);
        if (m_21874_(MemoryModuleType.f_26372_)) return;
        Player p = owner.m_9236_().m_45930_(owner, range);
        if (p != null && owner.m_6779_(p) && fights.test(p) && owner.m_142582_(p))
            m_21882_(MemoryModuleType.f_26372_, p, Long.MAX_VALUE);
    }

    /** Keeps the nearest seen prey within range as attack target (memory and the owner's target), forgets it out of range; walks to it; returns it when in reach. */
    public LivingEntity huntPrey(Mob owner, double range, Predicate<LivingEntity> prey) {
        LivingEntity t = (LivingEntity) memories.get(MemoryModuleType.f_26372_);
        if (t != null && (!t.m_6084_() || owner.m_20280_(t) > range * range)) t = null;
        if (t == null)
            for (LivingEntity e : owner.m_9236_().m_6443_(LivingEntity.class, owner.m_20191_().m_82400_(range), e -> e != owner && e.m_6084_() && prey.test(e)))
                if (owner.m_20280_(e) <= range * range && owner.m_142582_(e) && (t == null || owner.m_20280_(e) < owner.m_20280_(t))) t = e;
        m_21882_(MemoryModuleType.f_26372_, t, Long.MAX_VALUE);
        if (owner.m_5448_() != t) owner.m_6710_(t);
        if (t == null) return null;
        owner.m_21573_().m_5624_(t, 1.0);
        return owner.m_217066_(t) ? t : null;
    }

    /** Walks toward the remembered attack target while out of reach (a new path unless the current one ends within 2 blocks of it); hits it in reach at most once a second. */
    public void meleeAttackTarget(Mob owner, double speed) {
        LivingEntity t = (LivingEntity) memories.get(MemoryModuleType.f_26372_);
        if (t == null) return;
        owner.m_21563_().m_24960_(t, 30f, 30f);
        Vec3 dest = owner.m_21573_().destination();
        if (!owner.m_217066_(t)) {
            if (dest == null || t.m_20238_(dest) > 4) owner.m_21573_().m_5624_(t, speed);
        } else if (owner.f_19797_ >= nextHit) {
            nextHit = owner.f_19797_ + 20;
            owner.m_6674_(InteractionHand.MAIN_HAND);
            owner.m_7327_(t);
        }
    }

    /** Once a second remembers the nearest wanted item within 8 blocks and its spot as the walk target; walks there, picks it up. */
    public void collectWantedItems(Mob owner, Predicate<ItemStack> wants) {
        if (owner.f_19797_ % 20 == 0) {
            ItemEntity best = null;
            for (ItemEntity e : owner.m_9236_().m_6443_(ItemEntity.class, owner.m_20191_().m_82400_(8), e -> !e.m_32063_() && wants.test(e.m_32055_())))
                if (best == null || owner.m_20280_(e) < owner.m_20280_(best)) best = e;
            m_21882_(MemoryModuleType.f_26332_, best, 20);
            m_21882_(MemoryModuleType.f_26370_, best == null ? null : best.m_20182_(), 20);
        }
        ItemEntity item = (ItemEntity) memories.get(MemoryModuleType.f_26332_);
        if (item != null && item.m_6084_() && owner.m_20280_(item) < 2.25) {
            item.m_146870_();
            m_21936_(MemoryModuleType.f_26332_);
            m_21936_(MemoryModuleType.f_26370_);
        } else if (memories.get(MemoryModuleType.f_26370_) instanceof Vec3 v) owner.m_21573_().m_26519_(v.f_82479_, v.f_82480_, v.f_82481_, 0.6);
    }
}
