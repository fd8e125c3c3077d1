// Stand-in for the host (Minecraft/Forge): a door; closed it fills the cell, open it lets mobs through.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = new BooleanProperty("open");

    public DoorBlock(String id) {
        super(id, 1);
        defaultState = defaultState.m_61124_(f_52727_, false);
    }

    @Override public double height(BlockState s) { return s.m_61143_(f_52727_) ? 0 : 1; }
}
