// Stand-in for the host (Minecraft/Forge): the example dedicated server: loads the mod, runs a flat world, reads console commands.
package net.minecraft.server;

import com.galnefen.GalneFen;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class ExampleServer {
    /** The mod, loaded once per process as Forge does on a dedicated server, and its commands. */
    public static final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    static {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(GalneFen.MOD_ID);
        new GalneFen(context);
        context.loadConfigs(Path.of("config"));
        // Commands are registered once, at class load, into one shared dispatcher, whereas Forge
        // posts this event each time the server builds its command tree, including on reload.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, "Player");

    public ExampleServer() { this(true); }

    /** A flat world with the player (and the example's mobs). */
    public ExampleServer(boolean withMobs) {
        spawn(player, 0, 0);
        if (!withMobs) return;
        spawn(EntityType.ZOMBIE.create(level), 10, 0);
        spawn(EntityType.SKELETON.create(level), -12, 4);
        spawn(EntityType.CREEPER.create(level), 0, 14);
        spawn(EntityType.SPIDER.create(level), 8, -9);
        spawn(EntityType.PILLAGER.create(level), -15, -8);
        spawn(EntityType.VILLAGER.create(level), 18, 6);
        spawn(EntityType.IRON_GOLEM.create(level), 19, 8);
        spawn(EntityType.WOLF.create(level), -6, 16);
    }

    public <T extends Entity> T spawn(T entity, double x, double z) {
        entity.m_6034_(x, level.groundY(), z);
        level.m_7967_(entity);
        return entity;
    }

    /** Advances the world 20 ticks, then runs the line as a command from the player (permission level 4). */
    public CommandSourceStack console(String line) { return console(line, 4); }

    public CommandSourceStack console(String line, int permission) {
        for (int i = 0; i < 20; i++) level.tick();
        CommandSourceStack source = new CommandSourceStack(permission, level, player.m_20182_());
        if (line.isBlank()) return source;
        System.out.println("> " + line);
        try {
            dispatcher.execute(line.trim(), source);
        } catch (CommandSyntaxException e) {
            System.out.println("[failure] " + e.getMessage());
        }
        return source;
    }

    public static void main(String[] args) throws Exception {
        ExampleServer server = new ExampleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) server.console(line);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
