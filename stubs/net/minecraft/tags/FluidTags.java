// Stand-in for the host (Minecraft/Forge): fluid tag keys (members are listed in Fluid).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static final TagKey<Fluid> f_13131_ = tag("f_13131_");
    public static final TagKey<Fluid> f_13132_ = tag("f_13132_");

    private static TagKey<Fluid> tag(String path) { return TagKey.m_203882_(Registries.FLUID, new ResourceLocation("minecraft", path)); }
}
