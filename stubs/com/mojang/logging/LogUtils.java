// Stand-in for the host (Minecraft/Forge): LogUtils.
package com.mojang.logging;

public class LogUtils {
}
