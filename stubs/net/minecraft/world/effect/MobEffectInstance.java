// Stand-in for the host (Minecraft/Forge): an active effect with remaining duration and amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    public final MobEffect effect;
    public final int amplifier;
    public int duration; // ticks left

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }

    /** One tick passes; true while the effect is still active. */
    public boolean tick() { return --duration > 0; }
}
