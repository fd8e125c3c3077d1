// Stand-in for the host (Minecraft/Forge): who runs a command: permission level, level, position; messages go to the console.
package net.minecraft.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final int permissionLevel;
    private final ServerLevel level;
    private final Vec3 pos;
    private final List<String> messages = new ArrayList<>();

    public CommandSourceStack(int permissionLevel, ServerLevel level, Vec3 pos) {
        this.permissionLevel = permissionLevel;
        this.level = level;
        this.pos = pos;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public ServerLevel m_81372_() { return level; }

    public Vec3 m_81371_() { return pos; }

    /**
     * The broadcastToAdmins flag is ignored here, whereas Minecraft may also pass the message on
     * to other operators when it is true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get().getString()); }

    public void m_81352_(Component message) { send("[failure] " + message.getString()); }

    private void send(String text) {
        messages.add(text);
        System.out.println(text);
    }

    public List<String> messages() { return messages; }
}
