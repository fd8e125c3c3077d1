// Stand-in for the host (Minecraft/Forge): a fluid kind; the stand-in has water and lava.
package net.minecraft.world.level.material;

import net.minecraft.tags.FluidTags;

public class Fluid {
    public static final Fluid EMPTY = new Fluid("empty"), WATER = new Fluid("water"), LAVA = new Fluid("lava");

    static {
        FluidTags.f_13131_.add(WATER);
        FluidTags.f_13132_.add(LAVA);
    }

    public final String id;
    private final FluidState state = new FluidState(this);

    public Fluid(String id) { this.id = id; }

    public FluidState defaultFluidState() { return state; }

    @Override public String toString() { return id; }
}
