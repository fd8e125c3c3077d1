// Stand-in for the host (Minecraft/Forge): a mob that flies (no gravity).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class FlyingMob extends Mob {
    public FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
        noGravity = true;
    }
}
