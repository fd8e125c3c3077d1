// Stand-in for the host (Minecraft/Forge): a mod's loading context: its mod event bus and its registered configs.
package net.minecraftforge.fml.javafmlmod;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final IEventBus modEventBus = new EventBus();
    private final List<ModConfig> configs = new ArrayList<>();

    public FMLJavaModLoadingContext(String modId) { this.modId = modId; }

    public IEventBus getModEventBus() { return modEventBus; }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) { configs.add(new ModConfig(type, spec, modId)); }

    public List<ModConfig> getConfigs() { return configs; }

    // What the loader does after construction: read each config from configDir and post Loading on the mod bus.
    public void loadConfigs(Path configDir) {
        for (ModConfig c : configs) {
            c.load(configDir);
            modEventBus.post(new ModConfigEvent.Loading(c));
        }
    }
}
