// Stand-in for the host (Minecraft/Forge): a typed key: registry id + element id.
package net.minecraft.resources;

public class ResourceKey<T> {
    private final ResourceLocation registry, location;

    public ResourceKey(ResourceLocation registry, ResourceLocation location) { this.registry = registry; this.location = location; }

    public ResourceLocation m_135782_() { return location; }

    /**
     * Keys are compared by value here, whereas Minecraft interns keys and compares the instances.
     */
    @Override public boolean equals(Object o) {
        return o instanceof ResourceKey<?> k && k.registry.equals(registry) && k.location.equals(location);
    }
    @Override public int hashCode() { return registry.hashCode() * 31 + location.hashCode(); }
    @Override public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
