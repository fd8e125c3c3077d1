/*
 * Constructs the mod with the default dist and checks what it registers. It captures stderr during
 * construction to find the initialized log line, and checks the one common config and its file
 * name. It runs resetpeak under each of the three command roots and checks that a zombie joining
 * the level gets a brain. Last, it checks that a render event leaves a wounded, aggressive, moving
 * mob untilted, since no visual handler is registered here.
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

/** Mod load on a dedicated server. */
class GalneFenTest {
    final FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(GalneFen.MOD_ID);

    @Test
    void modLoadRegistersSpecListenersAndLogs() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // stderr is redirected only around construction and restored in finally, so a failing
        // constructor still leaves it as it was.
        System.setErr(new PrintStream(log, true));
        try {
            new GalneFen(context);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("initialized"));
        assertEquals(1, context.getConfigs().size());
        // The registered config uses the mod's spec and the same file name the other tests write.
        assertSame(ApexConfig.SPEC, context.getConfigs().get(0).getSpec());
        assertEquals("trueinstincts-common.toml", context.getConfigs().get(0).getFileName());

        // the command listener builds the three roots
        ServerLevel level = new ServerLevel();
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // A permission-level-4 source at the origin, so no command is refused.
        CommandSourceStack src = new CommandSourceStack(4, level, Vec3.f_82478_);
        // One resetpeak under each root; three messages show that all three roots reach the
        // command.
        for (String root : new String[] {"instincts", "trueinstincts", "galnefen"}) dispatcher.execute(root + " resetpeak", src);
        assertEquals(3, src.messages().size());

        // AIEventHandler takes mobs joining the level
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.m_6034_(0, level.groundY(), 0);
        level.m_7967_(zombie);
        assertTrue(ApexAIAPI.getBrain(zombie).isPresent());

        // no visual handler on a dedicated server: a wounded, aggressive, moving mob is not tilted
        zombie.m_21153_(4f);
        zombie.m_21561_(true);
        zombie.m_6034_(0.4, level.groundY(), 0);
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, pose, 0.5f));
        assertEquals(new Matrix4f(), pose.last());
    }
}
