// Stand-in for the host (Minecraft/Forge): a llama.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class Llama extends Animal {
    public Llama(EntityType<? extends Llama> type, Level level) {
        super(type, level);
    }
}
