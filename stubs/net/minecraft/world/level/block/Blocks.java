// Stand-in for the host (Minecraft/Forge): the block kinds of the stand-in world and the mod's named ones.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluid;

public class Blocks {
    public static final Block AIR = new Block("air", 0), STONE = new Block("stone", 1);
    public static final Block WATER = new Block("water", 0, Fluid.WATER, 0), LAVA = new Block("lava", 0, Fluid.LAVA, 15);
    public static final Block DOOR = new DoorBlock("door"), TRAPDOOR = new TrapDoorBlock("trapdoor");
    public static final Block WOOL = new Block("wool", 1);
    public static final Block TORCH = new Block("torch", 0, Fluid.EMPTY, 14);

    // Named by the mod; only identity and collision matter to it.
    public static final Block f_50450_ = new Block("f_50450_", 1), f_50128_ = new Block("f_50128_", 0),
            f_50685_ = new Block("f_50685_", 0), f_152499_ = new Block("f_152499_", 0), f_50033_ = new Block("f_50033_", 0),
            f_50070_ = new Block("f_50070_", 0), f_50083_ = new Block("f_50083_", 0), f_50084_ = new Block("f_50084_", 0),
            f_50683_ = new Block("f_50683_", 0), f_50684_ = new Block("f_50684_", 0), f_49991_ = new Block("f_49991_", 0);

    static {
        BlockTags.f_13076_.add(f_50083_);
        BlockTags.f_13076_.add(f_50084_);
        BlockTags.f_215836_.add(WOOL);
    }
}
