// Stand-in for the host (Minecraft/Forge): the two distributions, client and dedicated server.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
