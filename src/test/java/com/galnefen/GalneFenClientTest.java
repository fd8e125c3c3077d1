/*
 * Loads the mod with the client dist set and checks the render handler it registers by posting
 * render events for a zombie. A healthy idle zombie's pose is left as identity. Once the zombie is
 * wounded, aggressive and moving, the pose is changed. Over sixteen ticks of walking, its sideways
 * axis must tip up on some frames and down on others.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Mod load on the client dist: the visual handler is registered and tilts a wounded, aggressive, moving mob. */
class GalneFenClientTest {
    @Test
    void clientDistRegistersVisualHandler() {
        // The dist is set to CLIENT before the mod is constructed, so the client-only handler is
        // registered.
        FMLEnvironment.dist = Dist.CLIENT;
        new GalneFen(new FMLJavaModLoadingContext(GalneFen.MOD_ID));
        ServerLevel level = new ServerLevel();
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.m_6034_(0, level.groundY(), 0);
        level.m_7967_(zombie);
        PoseStack pose = new PoseStack();
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, pose, 0.5f));
        // The same PoseStack is reused for the next post, so any change shown there comes from
        // that second event.
        assertEquals(new Matrix4f(), pose.last(), "a healthy idle mob is left untouched");

        // Low health, the aggressive flag and a 0.4-block move make it the wounded, aggressive,
        // moving mob the handler tilts.
        zombie.m_21153_(4f);
        zombie.m_21561_(true);
        zombie.m_6034_(0.4, level.groundY(), 0);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, pose, 0.5f));
        assertNotEquals(new Matrix4f(), pose.last());

        // Walking on wounded, the limp roll (about the body's forward axis) swings both ways with the gait.
        boolean left = false, right = false;
        // Sixteen ticks with an x velocity of 0.25; each frame posts into a fresh PoseStack so
        // tilts do not add up.
        for (int i = 0; i < 16; i++) {
            zombie.m_20334_(0.25, 0, 0);
            level.tick();
            pose = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(zombie, pose, 1f));
            // The pose is moved into the body's frame by rotating by the body angle less 180
            // degrees and undoing it afterwards; the y of the transformed sideways axis then gives
            // the roll's side.
            float yaw = (float) Math.toRadians(zombie.f_20883_ - 180);
            Vector3f side = new Matrix4f().rotationY(yaw).mul(pose.last()).rotateY(-yaw).transformDirection(new Vector3f(1, 0, 0));
            left |= side.y > 0.01f;
            right |= side.y < -0.01f;
        }
        assertTrue(left && right);
    }
}
