// Stand-in for the host (Minecraft/Forge): an entity's attributes, created on demand at their default values.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeInstance get(Attribute a) { return instances.computeIfAbsent(a, AttributeInstance::new); }

    /** Sets a mob kind's base value; returns this for chaining. */
    public AttributeMap set(Attribute a, double base) { get(a).m_22100_(base); return this; }
}
