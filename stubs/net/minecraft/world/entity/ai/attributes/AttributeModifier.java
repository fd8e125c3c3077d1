// Stand-in for the host (Minecraft/Forge): a modifier (id, name, amount, operation) applied to an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    public final UUID id;
    public final String name;
    public final Operation operation;
    private final double amount;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id; this.name = name; this.amount = amount; this.operation = operation;
    }

    public double m_22218_() { return amount; }
}
