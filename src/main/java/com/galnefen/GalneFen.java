/*
 * Mod entry point that wires the common config and two config-lifecycle listeners onto the mod
 * bus. It puts one AI event handler and a command registrar on the global Forge bus, and adds a
 * render handler only on the client. Config values reach the rest of the mod through Cfg.bake,
 * which runs when the common spec loads or reloads; events for any other config are ignored.
 */
package com.galnefen;

import com.galnefen.client.ClientVisualHandler;
import com.galnefen.command.ApexCommand;
import com.galnefen.config.ApexConfig;
import com.galnefen.config.Cfg;
import com.galnefen.event.AIEventHandler;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

/**
 * True Instincts v1.0.0 — mod entry point.
 *
 * The mod mounts its systems as global (shared) event listeners, each registered once here.
 */
@Mod(GalneFen.MOD_ID)
public final class GalneFen {
    public static final String MOD_ID = "trueinstincts";
    public static final Logger LOGGER = LogUtils.getLogger();

    public GalneFen(FMLJavaModLoadingContext context) {
        // Both config listeners compare event specs against this same SPEC instance by reference,
        // so only this config triggers a bake.
        context.registerConfig(ModConfig.Type.COMMON, ApexConfig.SPEC);
        IEventBus modBus = context.getModEventBus();
        modBus.addListener(this::onConfigLoad);
        modBus.addListener(this::onConfigReload);

        MinecraftForge.EVENT_BUS.register(new AIEventHandler());
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);

        // ClientVisualHandler hooks a render event, so it is registered only on the physical
        // client; a dedicated server skips it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ClientVisualHandler.register();
        }

        LOGGER.info("True Instincts v1.0.0 initialized.");
    }

    private void onConfigLoad(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == ApexConfig.SPEC) Cfg.bake();
    }

    private void onConfigReload(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == ApexConfig.SPEC) {
            Cfg.bake();
            LOGGER.info("True Instincts v1.0.0 configuration reloaded.");
        }
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        ApexCommand.register(event.getDispatcher());
    }
}
