/*
 * Constructs the mod, writes a TOML config and loads it through the loading context, then checks
 * the values baked into the static Cfg fields. It then posts load and reload events for a config
 * owned by another mod and shows that Cfg.generation does not move. Last, it rewrites the mod's
 * own file, reloads it and checks that the values bake again and the generation rises by one.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.config.ApexConfig;
import com.galnefen.config.Cfg;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config load and reload through the mod bus. */
class ConfigLoadTest {
    final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(GalneFen.MOD_ID);

    @Test
    void configLoadBakesFileValuesAndReloadBakesAgain(@TempDir Path dir) throws Exception {
        new GalneFen(context);
        Files.writeString(dir.resolve("trueinstincts-common.toml"), """
                [general]
                entityBlacklist = ["minecraft:zombie", " othermod:* ", "Bad Name:zombie"]
                whitelistMode = true
                [performance]
                lodActiveDistance = 100
                lodNearDistance = 48
                lodDormantDistance = 64
                [perception]
                fovDegrees = 90.0
                [combat]
                maxSimultaneousAttackers = 40
                """);
        // The three distances 100, 48 and 64 all bake to 100 * 100 below, so the near and dormant
        // distances are raised to the active one.
        context.loadConfigs(dir);
        assertEquals(100 * 100, Cfg.lodActiveSqr);
        assertEquals(100 * 100, Cfg.lodNearSqr);
        assertEquals(100 * 100, Cfg.lodDormantSqr);
        // A field of view of 90 degrees bakes to the cosine of its half angle, 45 degrees; the
        // foveal cosine is that of 30 degrees here.
        assertEquals(Math.cos(Math.toRadians(45)), Cfg.fovCos, 1e-9);
        assertEquals(Math.cos(Math.toRadians(30)), Cfg.fovFovealCos, 1e-9);
        assertTrue(Cfg.whitelistMode);
        // 40 attackers is outside the allowed range, so the baked value is the default 3.
        assertEquals(3, Cfg.maxAttackers, "out-of-range value falls back to the default");
        // The blacklist entries cover an exact id, a padded namespace wildcard that still matches
        // any path in othermod, and an id with a space that does not parse.
        assertTrue(Cfg.isListed(new ResourceLocation("minecraft", "zombie")));
        assertTrue(Cfg.isListed(new ResourceLocation("othermod", "anything")));
        assertFalse(Cfg.isListed(new ResourceLocation("minecraft", "skeleton")));
        // Only the exact zombie id is in listedIds; the wildcard still matches above, and the bad
        // entry is dropped.
        assertEquals(1, Cfg.listedIds.size(), "an id that does not parse is skipped");
        assertFalse(Cfg.isListed(null));

        // another mod's config does not bake
        int generation = Cfg.generation;
        // A one-key spec owned by othermod; both its Loading and Reloading events go through the
        // mod bus and must leave the generation as it was.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.define("whatever", true);
        ModConfig other = new ModConfig(ModConfig.Type.COMMON, b.build(), "othermod");
        context.getModEventBus().post(new ModConfigEvent.Loading(other));
        context.getModEventBus().post(new ModConfigEvent.Reloading(other));
        assertEquals(generation, Cfg.generation);

        // The rewritten file keeps only an empty blacklist, so the other values fall back to
        // defaults: whitelist off and an active distance of 24, baked as 576.
        Files.writeString(dir.resolve("trueinstincts-common.toml"), "[general]\nentityBlacklist = []\n");
        // The mod's only config, as GalneFenTest asserts one config is registered.
        ModConfig mine = context.getConfigs().get(0);
        mine.load(dir);
        // Loading from disk does not bump the generation by itself; this Reloading event makes it
        // rise by exactly one.
        context.getModEventBus().post(new ModConfigEvent.Reloading(mine));
        assertEquals(generation + 1, Cfg.generation);
        assertFalse(Cfg.whitelistMode);
        assertEquals(24 * 24, Cfg.lodActiveSqr);
        assertFalse(Cfg.isListed(new ResourceLocation("othermod", "anything")));
    }
}
