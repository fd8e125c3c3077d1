// Stand-in for the host (Minecraft/Forge): a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    public final String id;

    public MobEffect(String id) { this.id = id; }

    @Override public String toString() { return "minecraft:" + id; }
}
