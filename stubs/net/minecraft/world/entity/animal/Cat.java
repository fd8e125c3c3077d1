// Stand-in for the host (Minecraft/Forge): a cat with a lying flag.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class Cat extends TamableAnimal {
    public Cat(EntityType<? extends Cat> type, Level level) {
        super(type, level);
    }

    private boolean lying;

    public boolean m_28164_() {
        return lying;
    }

    public void setLying(boolean b) {
        lying = b;
    }
}
