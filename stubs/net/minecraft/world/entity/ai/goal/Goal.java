// Stand-in for the host (Minecraft/Forge): Goal.
package net.minecraft.world.entity.ai.goal;

public class Goal {
    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
