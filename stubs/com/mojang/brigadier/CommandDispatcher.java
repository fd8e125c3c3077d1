// Stand-in for the host (Minecraft/Forge): CommandDispatcher.
package com.mojang.brigadier;

public class CommandDispatcher<S> {
}
