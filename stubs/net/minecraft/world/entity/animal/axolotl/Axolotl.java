// Stand-in for the host (Minecraft/Forge): an axolotl: in water its brain hunts the nearest fish, squid, drowned or guardian within 8 blocks and bites it; plays dead for a while when badly hurt in water.
package net.minecraft.world.entity.animal.axolotl;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Squid;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.level.Level;

public class Axolotl extends Animal {
    public Axolotl(EntityType<? extends Axolotl> type, Level level) {
        super(type, level);
    }

    private int playDead, biteCooldown;

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (playDead > 0) playDead--;
        else if (f_20916_ > 0 && m_20072_() && m_21223_() < m_21233_() / 3f) playDead = 200;
    }

    @Override
    protected void serverAiStep() {
        super.serverAiStep();
        if (biteCooldown > 0) biteCooldown--;
        // Out of water or playing dead the range is 0: no prey, and the remembered one is forgotten.
        LivingEntity bite = m_6274_().huntPrey(this, m_20072_() && playDead == 0 ? 8 : 0,
                e -> e instanceof AbstractFish || e instanceof Squid || e instanceof Drowned || e instanceof Guardian);
        if (bite != null && biteCooldown == 0) { m_7327_(bite); biteCooldown = 20; }
    }

    public boolean m_149175_() {
        return playDead > 0;
    }
}
