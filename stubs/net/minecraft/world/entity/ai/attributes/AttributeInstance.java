// Stand-in for the host (Minecraft/Forge): one attribute of an entity: base value plus modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AttributeInstance {
    public final Attribute attribute;
    private double base;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.base = attribute.defaultValue; }

    public void m_22100_(double v) { base = v; }
    public void m_22118_(AttributeModifier m) { modifiers.put(m.id, m); }
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /** base + additions, then scaled by the base multipliers, then by each total multiplier. */
    public double m_22135_() {
        double v = base, mulBase = 0, mulTotal = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.operation) {
                case ADDITION -> v += m.m_22218_();
                case MULTIPLY_BASE -> mulBase += m.m_22218_();
                case MULTIPLY_TOTAL -> mulTotal *= 1 + m.m_22218_();
            }
        }
        return v * (1 + mulBase) * mulTotal;
    }
}
