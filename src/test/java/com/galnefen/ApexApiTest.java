/*
 * Checks that the public API's calls show up in the example world, on a server held at night. Each
 * test spawns zombies, and sometimes a wolf, then calls the API and ticks the level. It then reads
 * mob positions, targets and running goals. The running helper finds a goal by scanning a mob's
 * goal wrappers for one that is both running and wraps an instance of the given class. The
 * exclusion tests use it to show that once excludeInstance is called, the mod's goals stop on that
 * mob while a mob left managed keeps running them.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.Tactic;
import com.galnefen.goal.InvestigateGoal;
import com.galnefen.goal.SeekShelterGoal;
import com.galnefen.goal.TacticalGoal;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The public API. */
class ApexApiTest {
    /**
     * Each test gets a fresh server, and the instance initializer sets day time 14000 before any
     * test body runs, so every test here starts at night.
     */
    final ExampleServer server = new ExampleServer(false);
    { server.level.setDayTime(14000); }

    /**
     * A goal that is registered but idle does not count; only a wrapper that reports running and
     * holds an instance of goal makes this true.
     */
    static boolean running(Mob mob, Class<?> goal) {
        return mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_7620_() && goal.isInstance(w.m_26015_()));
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
        // One tick before any API call, the same warm-up the other tests give before relying on
        // the level's state.
        server.level.tick();
        assertTrue(ApexAIAPI.getProfile(scout).hostile);
        assertSame(scout, ApexAIAPI.getBrain(scout).orElseThrow().mob);
        assertEquals(Tactic.IDLE, ApexAIAPI.getTactic(scout));

        // The investigate point (10, y, 20) lies 20 blocks along z from the scout's start at z 0,
        // so after twenty ticks a z above 3 shows it set off toward it.
        ApexAIAPI.investigate(scout, new Vec3(10, y, 20), 200);
        ApexAIAPI.alertGroup(scout, wolf);
        // The sound point (-20, y, 16) is 16 blocks along z from the listener at (-20, 0), which
        // must end beyond z 2.
        ApexAIAPI.emitSound(server.level, null, new Vec3(-20, y, 16), 24, true);
        // The hazard point (2, y, -20) is 2 blocks from the bystander at (0, -20), so it must move
        // more than 2 further away to pass the check below.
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
        // Six zombies on a circle of radius 8 at angles of 0 to 5 radians; after five ticks at
        // least one must be on HOLD, or findFirst fails the test.
        for (int i = 0; i < 6; i++) zombies.add(server.spawn(EntityType.ZOMBIE.create(server.level), 8 * Math.cos(i), 8 * Math.sin(i)));
        for (int t = 0; t < 5; t++) server.level.tick();
        Zombie held = zombies.stream().filter(z -> ApexAIAPI.getTactic(z) == Tactic.HOLD).findFirst().orElseThrow();
        assertTrue(running(held, TacticalGoal.class));
        // From here the mob is excluded; five ticks later it has no brain, reads as IDLE and no
        // longer runs TacticalGoal.
        ApexAIAPI.excludeInstance(held);
        for (int t = 0; t < 5; t++) server.level.tick();
        assertTrue(ApexAIAPI.getBrain(held).isEmpty());
        assertEquals(Tactic.IDLE, ApexAIAPI.getTactic(held));
        assertFalse(running(held, TacticalGoal.class), "the injected goal no longer steers it");
    }

    @Test
    void excludedMobRunsNoneOfTheModsGoals() {
        server.player.creative = true;
        double y = server.level.groundY();
        // Each pair has one mob to exclude and one left managed as the control, so a goal that
        // stops for every mob cannot pass.
        Zombie searcher = server.spawn(EntityType.ZOMBIE.create(server.level), 0, 10);
        Zombie managedSearcher = server.spawn(EntityType.ZOMBIE.create(server.level), 0, -10);
        server.level.tick();
        ApexAIAPI.investigate(searcher, new Vec3(30, y, 10), 200);
        ApexAIAPI.investigate(managedSearcher, new Vec3(30, y, -10), 200);
        server.level.tick();
        excludeStopsTheGoal(searcher, managedSearcher, InvestigateGoal.class);

        // A 3 by 3 stone slab two blocks above ground at x 23 to 25, z -1 to 1 gives a covered
        // spot a few blocks from the two sheltering zombies at x 20.
        for (int x = 23; x <= 25; x++)
            for (int z = -1; z <= 1; z++) server.level.m_46597_(new BlockPos(x, (int) y + 2, z), Blocks.STONE.m_49966_());
        Zombie sheltering = server.spawn(EntityType.ZOMBIE.create(server.level), 20, 3);
        Zombie managedSheltering = server.spawn(EntityType.ZOMBIE.create(server.level), 20, -3);
        server.level.tick(); // they land before the sun rises
        // Switching to day time 1000 puts the level in daytime; eight ticks give both zombies time
        // to start SeekShelterGoal before the check.
        server.level.setDayTime(1000);
        for (int t = 0; t < 8; t++) server.level.tick();
        excludeStopsTheGoal(sheltering, managedSheltering, SeekShelterGoal.class);
    }

    /** Both run the goal; within two ticks of its exclusion the first no longer does, while the managed one goes on. */
    void excludeStopsTheGoal(Mob excluded, Mob managed, Class<?> goal) {
        assertTrue(running(excluded, goal) && running(managed, goal));
        ApexAIAPI.excludeInstance(excluded);
        // The helper allows up to two ticks for the exclusion to take hold before it checks the
        // goal.
        server.level.tick();
        server.level.tick();
        assertFalse(running(excluded, goal), "excluded, it no longer runs " + goal.getSimpleName());
        assertTrue(running(managed, goal));
    }
}
