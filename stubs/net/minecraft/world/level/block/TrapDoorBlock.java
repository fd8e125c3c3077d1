// Stand-in for the host (Minecraft/Forge): a trapdoor; closed it is a thin floor, open it stands up as a panel.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class TrapDoorBlock extends Block {
    public static final BooleanProperty f_57514_ = new BooleanProperty("open");

    public TrapDoorBlock(String id) {
        super(id, 0.1875);
        defaultState = defaultState.m_61124_(f_57514_, false);
    }

    @Override public double height(BlockState s) { return s.m_61143_(f_57514_) ? 1 : 0.1875; }
}
