// Stand-in for the host (Minecraft/Forge): finds the server's players across its levels.
package net.minecraft.server.players;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerLevel l : server.levels)
            for (ServerPlayer p : l.m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
