/*
 * Checks on a daytime test server that a zombie and a skeleton under open sky move under a stone
 * roof or into a water pool. It also checks that a burning zombie is put out in a one-block pool,
 * and that a zombie fetches and wears a dropped leather helmet. Each test places blocks relative
 * to groundY, spawns the mobs, ticks or runs two empty console commands, and then checks position,
 * fire and equipment.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** By day, sun-sensitive undead under open sky go to shade or water, or fetch and wear a dropped helmet. */
class SunShelterTest {
    final ExampleServer server = new ExampleServer(false);
    final int y = server.level.groundY();
    { server.player.creative = true; } // no target: the undead only mind the sun

    boolean underSky(Mob mob) { return server.level.m_45527_(BlockPos.m_274561_(mob.m_20185_(), mob.m_20188_(), mob.m_20189_())); }

    /**
     * Both ends of each range are included, so x 33 to 35 by z -1 to 1 gives a 3 by 3 square.
     */
    void fill(int x0, int x1, int y, int z0, int z1, net.minecraft.world.level.block.Block block) {
        for (int x = x0; x <= x1; x++)
            for (int z = z0; z <= z1; z++) server.level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }

    @Test
    void undeadInTheSunGoUnderARoofOrIntoWater() {
        // A 3 by 3 stone roof two blocks above the ground, centred on x 34 z 0, near the zombie at
        // x 30.5.
        fill(33, 35, y + 2, -1, 1, Blocks.STONE);
        // A 3 by 3 water pool at ground level around x 30 z 24, near the skeleton at z 20.5.
        fill(29, 31, y, 23, 25, Blocks.WATER);
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 30.5, 0.5);
        Skeleton skeleton = server.spawn(EntityType.SKELETON.create(server.level), 30.5, 20.5);
        // The one-block pool at z -27 lies 2.5 blocks from the burning zombie.
        server.level.m_46597_(new BlockPos(0, y, -27), Blocks.WATER.m_49966_());
        Zombie burning = server.spawn(EntityType.ZOMBIE.create(server.level), 0.5, -24.5);
        // Precondition: it is day and both mobs start under open sky, so any shade they reach
        // later comes from their own movement.
        assertTrue(server.level.m_46461_() && underSky(zombie) && underSky(skeleton));
        server.level.tick();
        assertTrue(burning.m_6060_(), "the sun sets it on fire");
        server.console("");
        server.console("");
        assertFalse(underSky(zombie), "in the shade of the roof");
        assertTrue(skeleton.m_20069_(), "in the pool");
        assertTrue(burning.m_20069_() && !burning.m_6060_(), "put out in the one-block pool");
    }

    @Test
    void undeadInTheSunFetchAndWearADroppedHelmet() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 30, 0);
        server.spawn(new ItemEntity(server.level, 0, 0, 0, new ItemStack(Items.LEATHER_HELMET)), 36, 3);
        server.console("");
        server.console("");
        assertSame(Items.LEATHER_HELMET, zombie.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(server.level.m_6443_(ItemEntity.class, zombie.m_20191_().m_82400_(20), e -> true).isEmpty(), "picked up");
    }
}
