// Stand-in for the host (Minecraft/Forge): the server world: a flat Level owned by a server, with players and villages.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<BlockPos> villages = new ArrayList<>();

    /** A flat overworld with its floor top at y = 63 on a new server. */
    public ServerLevel() { this(new MinecraftServer(), 64); }

    public ServerLevel(MinecraftServer server, int groundY) {
        super(new ResourceLocation("minecraft", "overworld"), groundY);
        this.server = server;
        server.levels.add(this);
    }

    public MinecraftServer m_7654_() { return server; }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    public void addVillage(BlockPos center) { villages.add(center); }

    /** Within 32 blocks of a village centre. */
    public boolean m_8802_(BlockPos pos) {
        for (BlockPos v : villages) {
            double dx = v.m_123341_() - pos.m_123341_(), dy = v.m_123342_() - pos.m_123342_(), dz = v.m_123343_() - pos.m_123343_();
            if (dx * dx + dy * dy + dz * dz <= 32 * 32) return true;
        }
        return false;
    }
}
