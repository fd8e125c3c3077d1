// Stand-in for the host (Minecraft/Forge): a keyed value map (entity persistent data).
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public void m_128362_(String key, UUID v) { values.put(key, v); }
    public boolean m_128403_(String key) { return values.get(key) instanceof UUID; }
    public UUID m_128342_(String key) { return (UUID) values.get(key); }
    public void m_128356_(String key, long v) { values.put(key, v); }
    public long m_128454_(String key) { return values.get(key) instanceof Long l ? l : 0L; }
    public void m_128473_(String key) { values.remove(key); }
    /** Copies every value of another tag in (an entity re-created from its saved data). */
    public void putAll(CompoundTag other) { values.putAll(other.values); }

    @Override public String toString() { return values.toString(); }
}
