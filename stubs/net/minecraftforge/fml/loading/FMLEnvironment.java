// Stand-in for the host (Minecraft/Forge): which distribution is running (settable, dedicated server by default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.DEDICATED_SERVER;
}
