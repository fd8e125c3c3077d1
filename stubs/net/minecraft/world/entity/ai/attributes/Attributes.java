// Stand-in for the host (Minecraft/Forge): the attribute kinds the mod and the stand-in use.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22277_ = new Attribute("generic.follow_range", 32);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 2);
    public static final Attribute MAX_HEALTH = new Attribute("generic.max_health", 20);
    public static final Attribute MOVEMENT_SPEED = new Attribute("generic.movement_speed", 0.25);
}
