// Stand-in for the host (Minecraft/Forge): block tag keys (members are listed in Blocks).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> f_13076_ = tag("f_13076_");
    public static final TagKey<Block> f_13089_ = tag("f_13089_");
    public static final TagKey<Block> f_215836_ = tag("f_215836_");
    public static final TagKey<Block> f_215838_ = tag("f_215838_");

    private static TagKey<Block> tag(String path) { return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", path)); }
}
