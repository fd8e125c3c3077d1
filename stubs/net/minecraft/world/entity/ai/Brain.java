// Stand-in for the host (Minecraft/Forge): Brain, a mob's memories (value plus optional ticks left), counted down by tick().
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

public class Brain {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();
    private final Map<MemoryModuleType<?>, Long> ttl = new HashMap<>();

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
}
