// Stand-in for the host (Minecraft/Forge): an attribute kind with its default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    public final String id;
    public final double defaultValue;

    public Attribute(String id, double defaultValue) { this.id = id; this.defaultValue = defaultValue; }

    @Override public String toString() { return "minecraft:" + id; }
}
