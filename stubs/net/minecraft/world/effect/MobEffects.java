// Stand-in for the host (Minecraft/Forge): the status effects the mod checks.
package net.minecraft.world.effect;

/**
 * These effects are plain objects that are entered in no registry, unlike Minecraft's registered
 * effects.
 */
public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness");
    public static final MobEffect f_19599_ = new MobEffect("mining_fatigue");
    public static final MobEffect f_19607_ = new MobEffect("fire_resistance");
    public static final MobEffect f_19612_ = new MobEffect("hunger");
    public static final MobEffect f_19614_ = new MobEffect("poison");
    public static final MobEffect f_19615_ = new MobEffect("wither");
    public static final MobEffect f_19619_ = new MobEffect("glowing");
    public static final MobEffect f_216964_ = new MobEffect("darkness");
}
