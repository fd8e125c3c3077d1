// Stand-in for the host (Minecraft/Forge): a mod's config file (<modid>-<type>.toml) bound to its spec.
package net.minecraftforge.fml.config;

import java.nio.file.Path;
import java.util.Locale;

import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import net.minecraftforge.common.ForgeConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() { return type; }

    public ForgeConfigSpec getSpec() { return spec; }

    public String getFileName() { return fileName; }

    // Reads configDir/fileName into the spec's values; a missing file or key gives the defaults.
    public void load(Path configDir) {
        spec.load(new TomlParser().parse(configDir.resolve(fileName), FileNotFoundAction.READ_NOTHING));
    }
}
