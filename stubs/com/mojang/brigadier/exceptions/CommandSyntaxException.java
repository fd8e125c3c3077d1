// Stand-in for the host (Minecraft/Forge): thrown when an input does not name a runnable command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
