/*
 * Checks hazard flight, arrow dodging and predictive aim in the example world at night. TNT and a
 * swelling creeper must make nearby mobs run HazardAvoidGoal, and the TNT's danger must go once it
 * is gone. Player arrows are dodged according to Cfg.dodgeChance, but never into lava. Skeleton
 * arrows lead a walking player and are lobbed over an ally in the line of fire. Static Cfg values
 * changed by a test are restored in finally blocks, since they are shared across tests.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.config.Cfg;
import com.galnefen.goal.HazardAvoidGoal;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Hazards, dodging and predictive aim, in the example world at night. */
class HazardDodgeAimTest {
    final ExampleServer server = new ExampleServer(false);
    /**
     * Ground height is read once, after the server is built, and used for every position here.
     */
    final double y = server.level.groundY();
    { server.level.setDayTime(14000); }

    /**
     * Like the running check in ApexApiTest, but limited to HazardAvoidGoal.
     */
    static boolean fleeing(Mob mob) {
        return mob.f_21345_.m_148105_().stream().anyMatch(w -> w.m_7620_() && w.m_26015_() instanceof HazardAvoidGoal);
    }

    String statsLine() { return server.console("instincts stats").messages().get(3); }

    void ticks(int n) { for (int i = 0; i < n; i++) server.level.tick(); }

    @Test
    void primedTntMakesNearbyMobsFleeUntilItIsGone() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 30, 0);
        ticks(1);
        // Primed TNT 2 blocks from the zombie at x 30, with a 30-tick fuse.
        PrimedTnt tnt = new PrimedTnt(server.level, 32, y, 0);
        tnt.setFuse(30);
        server.level.m_7967_(tnt);
        Vec3 at = tnt.m_20182_();
        // The TNT counts as one danger as soon as it joins the level.
        assertTrue(statsLine().contains("Dangers: 1"));
        assertTrue(fleeing(zombie));
        assertTrue(zombie.m_21573_().destination().m_82554_(at) > 8.5, "runs for a point outside the blast");
        assertTrue(zombie.m_20182_().m_82554_(at) > 4);
        // No explicit ticks since the last check; the stats calls go through the console, which
        // advances the server, and by now the TNT and its danger are gone.
        assertTrue(statsLine().contains("Dangers: 0"), "gone with the TNT");
        ticks(40);
        assertFalse(fleeing(zombie));
    }

    @Test
    void swellingCreeperMakesNeighboursFlee() {
        // The creeper starts 2.5 blocks from the player, close enough to swell within five ticks,
        // and the zombie stands about 2.5 blocks from it.
        Creeper creeper = server.spawn(EntityType.CREEPER.create(server.level), 2.5, 0);
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 4, 2);
        ticks(5);
        assertTrue(creeper.m_32310_() > 0);
        assertTrue(fleeing(zombie));
        assertFalse(fleeing(creeper), "its own zone does not scare it");
    }

    @Test
    void playerArrowInAMobsPathIsDodgedWithTheConfiguredChance() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 16, 0);
        server.console("");
        server.console("");
        assertSame(server.player, zombie.m_5448_(), "aware of the shooter");
        // The dodge chance is static and shared, so it is saved and put back in finally.
        double saved = Cfg.dodgeChance;
        try {
            // A chance of 0 never dodges and 2 is above 1, so it always does; the arrow flies
            // along x, so a sidestep shows as |z| over 0.6.
            for (double chance : new double[] {0, 2}) {
                Cfg.dodgeChance = chance;
                Arrow arrow = new Arrow(server.level, server.player);
                arrow.m_6686_(zombie.m_20185_() - arrow.m_20185_(), zombie.m_20227_(0.5) - arrow.m_20186_(), 0, 1.5f, 0f);
                server.level.m_7967_(arrow);
                ticks(4);
                assertEquals(chance > 1, Math.abs(zombie.m_20189_()) > 0.6, "sidestep out of the line at chance " + chance);
            }
            // on a causeway between lava pools one block down, neither side is a safe step
            for (int x = 0; x <= 24; x++)
                for (int z : new int[] {-2, -1, 1, 2}) server.level.m_46597_(new BlockPos(x, 63, z), Blocks.LAVA.m_49966_());
            ticks(45); // past the dodge cooldown
            // The zombie is placed on the middle of the causeway row, z 0.5; it must stay within
            // 0.3 of that.
            zombie.m_6034_(8.5, y, 0.5);
            Arrow arrow = new Arrow(server.level, server.player);
            arrow.m_6686_(zombie.m_20185_() - arrow.m_20185_(), zombie.m_20227_(0.5) - arrow.m_20186_(), zombie.m_20189_() - arrow.m_20189_(), 1.5f, 0f);
            server.level.m_7967_(arrow);
            ticks(4);
            assertEquals(0.5, zombie.m_20189_(), 0.3, "no sidestep into the lava");
        } finally {
            Cfg.dodgeChance = saved;
        }
        // Exactly one dodge is counted: the arrow fired at chance 2.
        assertTrue(statsLine().contains("Dodges: 1"));
    }

    @Test
    void mobArrowLeadsAMovingTargetAndLobsOverAnAlly() {
        Skeleton skeleton = server.spawn(EntityType.SKELETON.create(server.level), 15, 0);
        server.console("");
        assertSame(server.player, skeleton.m_5448_());
        // The arrow flies toward smaller x while the player walks toward larger z, so z over -x
        // above 0.1 means it leads, and a y under 0.3 means a flat shot.
        Vec3 flat = shootWhileTargetWalks(skeleton, null);
        assertTrue(flat.f_82481_ / -flat.f_82479_ > 0.1, "leads the walking player: " + flat);
        assertTrue(flat.f_82480_ < 0.3);
        Zombie ally = server.spawn(EntityType.ZOMBIE.create(server.level), 12, 0);
        // The ally's AI is turned off so it stays where it is put.
        ally.setNoAi(true);
        Vec3 lob = shootWhileTargetWalks(skeleton, ally);
        assertTrue(lob.f_82480_ > 1.0, "lobbed over the ally: " + lob);

        skeleton.setNoAi(true); // shoots no more of its own
        ticks(80);
        // A standing player at the origin, the skeleton at x 22 and the ally at x 19, z 0.3 in the
        // line of fire, for a lob that must land.
        server.player.m_6034_(0, y, 0);
        skeleton.m_6034_(22, y, 0);
        ally.m_6034_(19, y, 0.3);
        float hp = server.player.m_21223_();
        server.level.setDifficulty(Difficulty.HARD);
        double saved = Cfg.aimSkill;
        Cfg.aimSkill = 1; // next to no spread
        try {
            // The arrow is the last entity added; it is ticked up to 80 times until it is gone or
            // stuck in the ground.
            skeleton.m_6504_(server.player, 1f);
            List<Entity> all = server.level.entities();
            Arrow arrow = (Arrow) all.get(all.size() - 1);
            for (int i = 0; i < 80 && arrow.m_6084_() && !arrow.inGround(); i++) ticks(1);
        } finally {
            Cfg.aimSkill = saved;
        }
        assertTrue(server.player.m_21223_() < hp, "the lob comes down on the standing player");
    }

    /** The player walks along +z; the skeleton (and ally, 3 blocks in front) keep level with it; then it shoots. */
    Vec3 shootWhileTargetWalks(Skeleton skeleton, Zombie ally) {
        // Ten steps of 0.3 move the player 3 blocks along z, with a tick after each step.
        for (int i = 0; i < 10; i++) {
            server.player.m_6034_(0, y, server.player.m_20189_() + 0.3);
            ticks(1);
        }
        double z = server.player.m_20189_();
        // The skeleton is set level with the player at x 15; an ally goes 3 blocks closer at x 12,
        // 0.3 off the line.
        skeleton.m_6034_(15, y, z);
        if (ally != null) ally.m_6034_(12, y, z + 0.3);
        skeleton.m_6504_(server.player, 1f);
        List<Entity> all = server.level.entities();
        // The newest entity must be the arrow just shot; its velocity is returned for the checks.
        Entity arrow = all.get(all.size() - 1);
        assertInstanceOf(Arrow.class, arrow);
        return arrow.m_20184_();
    }
}
