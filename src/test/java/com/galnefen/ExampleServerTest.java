/*
 * Runs the mod inside the example server to check registration, per-tick thinking and the
 * commands. Mobs that join the level get a brain with a profile and an injected goal that sits
 * beside the vanilla goals. Blacklisted and goal-less mobs are left unmanaged. Empty console
 * commands advance the server between spawning and the checks on targets, tactics and detail
 * tiers. The command test reads the text each command sends back, including a refusal at low
 * permission and a failure when no mob is in range.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.LodTier;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;
import com.galnefen.goal.GoalInjector;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Registration, thinking each tick and commands, through the example server. */
class ExampleServerTest {
    final ExampleServer server = new ExampleServer(false);

    MobBrain brain(Mob mob) {
        return ApexAIAPI.getBrain(mob).orElseThrow();
    }

    @Test
    void mobsJoiningTheLevelAreRegisteredUnlessExcluded() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 10, 0);
        MobBrain b = brain(zombie);
        assertTrue(b.profile.hostile);
        // The zombie's profile has hostile set and specialistKind 1.
        assertEquals(1, b.profile.specialistKind);
        var goals = zombie.f_21345_.m_148105_();
        // The mod's goal is added next to the vanilla MeleeAttackGoal, not in place of it.
        assertTrue(goals.stream().anyMatch(g -> g.m_26015_() instanceof GoalInjector.ApexGoal));
        assertTrue(goals.stream().anyMatch(g -> g.m_26015_() instanceof MeleeAttackGoal), "vanilla goals stay");

        // the default blacklist holds minecraft:wither
        Mob wither = server.spawn(new net.minecraft.world.entity.boss.wither.WitherBoss(
                new EntityType<>("wither", net.minecraft.world.entity.boss.wither.WitherBoss::new, 0.9f, 3.5f), server.level), 12, 0);
        // The wither is not managed, and its profile reports it as excluded.
        assertTrue(ApexAIAPI.getBrain(wither).isEmpty());
        assertTrue(ApexAIAPI.getProfile(wither).excluded);

        // a goal-less mob that no pathfinding reaches stays unmanaged
        EntityType<Mob> plain = new EntityType<>("plain", (t, l) -> new Mob(t, l) { }, 0.6f, 1.8f);
        Mob goalless = server.spawn(plain.create(server.level), 14, 0);
        assertTrue(ApexAIAPI.getBrain(goalless).isEmpty());

        // each slime's own width decides its agility, not the first slime's of the type
        EntityType<Slime> slimeType = new EntityType<>("slime", Slime::new, 0.52f, 0.52f);
        // Both slimes come from one type; the big one gets size 4 before spawning, and its agility
        // must be 0 while the small one's stays above 0.
        Slime small = slimeType.create(server.level), big = slimeType.create(server.level);
        big.setSize(4);
        server.spawn(small, 16, 0);
        server.spawn(big, 18, 0);
        assertTrue(brain(small).profile.agility > 0);
        assertEquals(0f, brain(big).profile.agility);
    }

    @Test
    void ticksGiveNearHostileATargetAndTacticAndPutFarIdleMobsToSleep() {
        server.level.setDayTime(14000); // night: a zombie burning in the sun does not sleep
        Zombie near = server.spawn(EntityType.ZOMBIE.create(server.level), 10, 0);
        Zombie far = server.spawn(EntityType.ZOMBIE.create(server.level), 100, 0);
        // Two empty console commands advance the server before the checks, in place of explicit
        // ticks.
        server.console("");
        server.console("");
        assertSame(server.player, near.m_5448_());
        assertNotEquals(Tactic.IDLE, brain(near).tactic);
        assertEquals(LodTier.ACTIVE, brain(near).lod);
        // The zombie 100 blocks away is dormant and in the DORMANT tier, while the one at 10
        // blocks is ACTIVE with a target and a tactic.
        assertTrue(brain(far).dormant);
        assertEquals(LodTier.DORMANT, brain(far).lod);
    }

    @Test
    void commandsReportRefuseAndFail() {
        server.spawn(EntityType.ZOMBIE.create(server.level), 10, 0);
        // The bare root gives the same five lines as instincts stats.
        List<String> stats = server.console("instincts").messages();
        assertEquals(5, stats.size());
        assertTrue(stats.get(1).startsWith("Managed: 1 (hostile=1"), stats.get(1));
        assertEquals(stats.size(), server.console("instincts stats").messages().size());
        // Inspect names the nearest managed mob's type, the zombie 10 blocks from the player.
        assertTrue(server.console("galnefen inspect").messages().get(0).contains("minecraft:zombie"));
        assertTrue(server.console("trueinstincts config").messages().contains("tactics=true maxAttackers=3 flanking=true"));
        assertEquals(List.of("Peak scheduler timer reset."), server.console("instincts resetpeak").messages());
        // Run at permission level 1, the stats command sends no messages at all.
        assertTrue(server.console("instincts stats", 1).messages().isEmpty(), "refused below level 2");

        // The player moves to x 200, 190 blocks from the zombie, well past the 16-block inspect
        // range.
        server.player.m_6034_(200, server.level.groundY(), 0);
        CommandSourceStack far = server.console("instincts inspect");
        assertEquals(List.of("[failure] No managed mob within 16 blocks."), far.messages());
    }
}
