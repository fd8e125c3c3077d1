// Stand-in for the host (Minecraft/Forge): FMLEnvironment.
package net.minecraftforge.fml.loading;

public class FMLEnvironment {
}
