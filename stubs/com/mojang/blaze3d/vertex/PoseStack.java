// Stand-in for the host (Minecraft/Forge): PoseStack.
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
