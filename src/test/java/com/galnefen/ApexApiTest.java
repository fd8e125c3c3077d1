package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.Tactic;
import com.galnefen.goal.TacticalGoal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ExampleServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** J18: the public API. */
class ApexApiTest {
    final ExampleServer server = new ExampleServer(false);
    { server.level.setDayTime(14000); }

    static boolean tactical(Mob mob) {
        return mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_7620_() && w.m_26015_() instanceof TacticalGoal);
    }

    @Test
    void apiCallsTakeEffectInTheWorld() {
        server.player.creative = true; // nobody targets the player
        double y = server.level.groundY();
        Zombie scout = server.spawn(EntityType.ZOMBIE.create(server.level), 10, 0);
        Zombie ally = server.spawn(EntityType.ZOMBIE.create(server.level), 14, 0);
        Zombie listener = server.spawn(EntityType.ZOMBIE.create(server.level), -20, 0);
        Zombie bystander = server.spawn(EntityType.ZOMBIE.create(server.level), 0, -20);
        Wolf wolf = server.spawn(EntityType.WOLF.create(server.level), 30, 0);
        server.level.tick();
        assertTrue(ApexAIAPI.getProfile(scout).hostile);
        assertSame(scout, ApexAIAPI.getBrain(scout).orElseThrow().mob);
        assertEquals(Tactic.IDLE, ApexAIAPI.getTactic(scout));

        ApexAIAPI.investigate(scout, new Vec3(10, y, 20), 200);
        ApexAIAPI.alertGroup(scout, wolf);
        ApexAIAPI.emitSound(server.level, null, new Vec3(-20, y, 16), 24, true);
        ApexAIAPI.registerHazard(server.level, null, new Vec3(2, y, -20), 6, 60);
        for (int t = 0; t < 20; t++) server.level.tick();
        assertTrue(scout.m_20189_() > 3, "walks to the spot to investigate");
        assertSame(wolf, ally.m_5448_(), "alerted ally takes the target");
        assertTrue(listener.m_20189_() > 2, "goes toward the sound");
        assertTrue(bystander.m_20182_().m_82554_(new Vec3(2, y, -20)) > 4, "flees the hazard");
    }

    @Test
    void excludedMobIsNoLongerSteered() {
        List<Zombie> zombies = new ArrayList<>();
        for (int i = 0; i < 6; i++) zombies.add(server.spawn(EntityType.ZOMBIE.create(server.level), 8 * Math.cos(i), 8 * Math.sin(i)));
        for (int t = 0; t < 5; t++) server.level.tick();
        Zombie held = zombies.stream().filter(z -> ApexAIAPI.getTactic(z) == Tactic.HOLD).findFirst().orElseThrow();
        assertTrue(tactical(held));
        ApexAIAPI.excludeInstance(held);
        for (int t = 0; t < 5; t++) server.level.tick();
        assertTrue(ApexAIAPI.getBrain(held).isEmpty());
        assertEquals(Tactic.IDLE, ApexAIAPI.getTactic(held));
        assertFalse(tactical(held), "the injected goal no longer steers it");
    }
}
