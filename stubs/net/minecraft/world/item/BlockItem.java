// Stand-in for the host (Minecraft/Forge): an item that places a block.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(String id, Block block) { super(id); this.block = block; }

    public Block m_40614_() { return block; }
}
