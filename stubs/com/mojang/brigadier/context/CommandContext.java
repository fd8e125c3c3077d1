// Stand-in for the host (Minecraft/Forge): the context a command runs in: its source.
package com.mojang.brigadier.context;

public class CommandContext<S> {
    private final S source;

    public CommandContext(S source) { this.source = source; }

    public S getSource() { return source; }
}
