// Stand-in for the host (Minecraft/Forge): a frog: its brain hunts a size-1 slime or magma cube within 10 blocks and eats it in reach.
package net.minecraft.world.entity.animal.frog;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

public class Frog extends Animal {
    public Frog(EntityType<? extends Frog> type, Level level) {
        super(type, level);
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        LivingEntity eaten = m_6274_().huntPrey(this, 10, e -> e instanceof Slime s && s.m_33632_() == 1);
        if (eaten != null) eaten.m_146870_();
    }
}
