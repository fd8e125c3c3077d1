// Stand-in for the host (Minecraft/Forge): a tag id in a registry; membership is a static table filled by the stand-in or a test.
package net.minecraft.tags;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class TagKey<T> {
    /**
     * Tag members live in one static table here, whereas a Minecraft TagKey holds no members and
     * tags are filled from data packs.
     */
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public void add(T value) { MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(value); }
    public boolean contains(Object value) { return MEMBERS.getOrDefault(this, Set.of()).contains(value); }

    @Override public boolean equals(Object o) {
        return o instanceof TagKey<?> t && Objects.equals(t.registry, registry) && t.location.equals(location);
    }
    @Override public int hashCode() { return location.hashCode(); }
    @Override public String toString() { return "#" + location; }
}
