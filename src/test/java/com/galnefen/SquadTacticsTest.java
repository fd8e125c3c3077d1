/*
 * Drives a test server tick by tick to check the squad planner, the per-player attack tokens, the
 * tactics carried out by the injected TacticalGoal, and the Forge events other mods can hook. Each
 * test builds a fresh world through arena(), spawns mobs at fixed offsets from the player and
 * ticks the level. It then reads each mob's MobBrain through ApexAIAPI and checks its tactic,
 * token, squad and goal state. The running helper scans a mob's wrapped goals for an instance of a
 * goal class whose wrapper also passes m_7620_.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.api.GalneFenEvent;
import com.galnefen.config.Cfg;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;
import com.galnefen.goal.TacticalGoal;
import com.galnefen.squad.Squad;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ExampleServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** Squads, attack tokens and tactics carried out by the injected goals; events for other mods. */
class SquadTacticsTest {

    /** A fresh world at night (no sun shelter) whose player survives a long fight. */
    static ExampleServer arena() {
        ExampleServer server = new ExampleServer(false);
        server.level.setDayTime(18000);
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(10000);
        return server;
    }

    /**
     * orElseThrow fails the test at once if the mob has no brain, rather than with a later
     * NullPointerException.
     */
    static MobBrain brain(Mob mob) { return ApexAIAPI.getBrain(mob).orElseThrow(); }

    static boolean running(Mob mob, Class<?> goal) {
        // Returns on the first wrapped goal that both is an instance of goal and passes m_7620_;
        // isInstance means subclasses match too.
        for (WrappedGoal w : mob.f_21345_.m_148105_()) if (goal.isInstance(w.m_26015_()) && w.m_7620_()) return true;
        return false;
    }

    /**
     * Ticks only the level, with no waiting, so the async planner needs the separate wall-clock
     * loop used in the first test.
     */
    static void ticks(ExampleServer server, int n) { for (int i = 0; i < n; i++) server.level.tick(); }

    @Test
    void squadsFormWithEitherPlannerAndTokensCapMeleeAttackersByDifficulty() throws InterruptedException {
        // Runs the whole scenario twice: the synchronous planner on NORMAL, then asyncSquads on
        // HARD, so the token cap is checked at two difficulties.
        for (boolean async : new boolean[] {false, true}) {
            ExampleServer server = arena();
            Cfg.asyncSquads = async;
            server.level.setDifficulty(async ? Difficulty.HARD : Difficulty.NORMAL);
            // With six zombies, a cap of 3 on NORMAL leaves 3 without a token, and a cap of 4 on
            // HARD leaves 2, as 6 - cap checks below.
            int cap = async ? 4 : 3;
            List<Zombie> zombies = new ArrayList<>();
            // Six zombies in a row at x = -5, -3, -1, 1, 3, 5 on the z = -6 line.
            for (int i = 0; i < 6; i++) zombies.add(server.spawn(EntityType.ZOMBIE.create(server.level), -5 + 2 * i, -6));
            // The skeleton at z = 5 becomes the seventh squad member checked below.
            Skeleton skeleton = server.spawn(EntityType.SKELETON.create(server.level), 0, 5);
            // Three ticks settle the tokens; the squad may not exist yet and is awaited in the
            // loop below.
            ticks(server, 3);
            LevelAI ai = brain(skeleton).ai;
            // Token holders are counted per player entity id and must equal the cap exactly.
            assertEquals(cap, ai.tokens.holders(server.player.m_19879_()));
            // The zombies that were refused a token, each of which must hold back.
            List<Zombie> held = zombies.stream().filter(z -> !brain(z).hasToken).toList();
            assertEquals(6 - cap, held.size());
            for (Zombie z : held) {
                assertEquals(Tactic.HOLD, brain(z).tactic);
                assertTrue(running(z, TacticalGoal.class) && !running(z, MeleeAttackGoal.class), "refused a token, it does not strike");
            }

            // Polls up to 400 ticks and stops as soon as the planner has published a squad.
            for (int i = 0; i < 400 && ai.squads.squads().isEmpty(); i++) {
                server.level.tick();
                if (async) Thread.sleep(20); // the planner thread works in wall-clock time
            }
            assertEquals(1, ai.squads.squads().size(), "async=" + async);
            Squad squad = ai.squads.squads().get(0);
            // Six zombies plus the skeleton.
            assertEquals(7, squad.size());
            // The leader field and the first member must be the same object.
            assertSame(squad.leader, squad.members.get(0));
            // The skeleton's brain points back to the squad, so membership is recorded on both
            // sides.
            assertSame(squad, brain(skeleton).squad);
            // The fourth stats line reports the squad count; the trailing space stops a count of
            // 10 from matching "Squads: 1".
            assertTrue(server.console("instincts stats").messages().get(3).startsWith("Squads: 1 "));
        }
    }

    @Test
    void injectedGoalCarriesOutHoldFlankRetreatAndKiteAndAHitBreaksHoldAndFlank() {
        ExampleServer server = arena();
        List<Zombie> zombies = new ArrayList<>();
        // Four zombies about 4 blocks to either side of the player; at least one must end on HOLD
        // and none on RETREAT.
        for (double[] p : new double[][] {{4, 0.5}, {-4, 0.5}, {4.2, -0.5}, {-4.6, -0.5}})
            zombies.add(server.spawn(EntityType.ZOMBIE.create(server.level), p[0], p[1]));
        zombies.get(0).m_21153_(3); // fearless: never retreats
        Spider spider = server.spawn(EntityType.SPIDER.create(server.level), 0, 8);  // in the player's view
        // The vindicator 10 blocks out is the one expected to RETREAT below.
        Vindicator wounded = server.spawn(EntityType.VINDICATOR.create(server.level), 10, 0);
        wounded.m_21153_(3);
        // The skeleton 3 blocks behind the player is expected to KITE.
        Skeleton skeleton = server.spawn(EntityType.SKELETON.create(server.level), 0, -3);
        ticks(server, 5);

        // orElseThrow fails the test if no zombie was put on HOLD.
        Zombie held = zombies.stream().filter(z -> brain(z).tactic == Tactic.HOLD).findFirst().orElseThrow();
        // A holding mob keeps running TacticalGoal, and its xxa input is non-zero while it
        // circles.
        assertTrue(running(held, TacticalGoal.class) && held.xxa != 0, "circles the player");
        assertTrue(zombies.stream().noneMatch(z -> brain(z).tactic == Tactic.RETREAT));
        assertEquals(Tactic.FLANK, brain(spider).tactic);
        // The navigation destination must equal the stored flank point, so the goal acts on the
        // tactic and does not only record it.
        assertEquals(brain(spider).flankPoint, spider.m_21573_().destination());
        assertEquals(Tactic.RETREAT, brain(wounded).tactic);
        assertEquals(Tactic.KITE, brain(skeleton).tactic);
        for (Mob m : List.of(wounded, skeleton))
            assertTrue(m.m_21573_().destination().m_82557_(server.player.m_20182_()) > m.m_20280_(server.player), "heads away");
        // These starting distances are compared after the hits, to show that both mobs kept moving
        // off.
        double woundedAt = wounded.m_20280_(server.player), skeletonAt = skeleton.m_20280_(server.player);

        // Game time is read before the hits, so each deadline must be exactly 60 ticks after it.
        long now = server.level.m_46467_();
        held.m_6469_(new DamageSource(server.player), 1);
        spider.m_6469_(new DamageSource(server.player), 1);
        assertEquals(now + 60, brain(held).forceEngageUntil);
        assertEquals(now + 60, brain(spider).forceEngageUntil);
        // Five ticks fall well inside the 60-tick window, so both hit mobs must have switched to
        // ENGAGE.
        ticks(server, 5);
        assertEquals(Tactic.ENGAGE, brain(held).tactic);
        assertEquals(Tactic.ENGAGE, brain(spider).tactic);
        // The retreating and kiting mobs were not hit, so they keep their tactics and gain
        // distance.
        assertTrue(wounded.m_20280_(server.player) > woundedAt && skeleton.m_20280_(server.player) > skeletonAt);
    }

    @Test
    void aFlankPointWithNoRouteIsGivenUp() {
        ExampleServer server = arena();
        Spider spider = server.spawn(EntityType.SPIDER.create(server.level), 0, 8);
        // Up to 40 ticks for the spider to pick FLANK; the assert that follows catches the case
        // where it never does.
        for (int i = 0; i < 40 && brain(spider).tactic != Tactic.FLANK; i++) server.level.tick();
        assertEquals(Tactic.FLANK, brain(spider).tactic);
        spider.m_20334_(0, 0.42, 0); // a leap: no route can be made in the air when the flank re-paths
        // Up to 10 ticks for flankFailed to be set once re-pathing finds no route.
        for (int i = 0; i < 10 && !brain(spider).flankFailed; i++) server.level.tick();
        assertTrue(brain(spider).flankFailed, "no route to the flank point");
        // Four more ticks let the tactic be chosen again with the failed flank ruled out.
        ticks(server, 4);
        assertEquals(Tactic.ENGAGE, brain(spider).tactic, "so it engages instead");
    }

    @Test
    void otherModsSeeClassifyOncePerTypeAndCanVetoTacticChangesAndSingleAlerts() {
        ExampleServer server = arena();
        List<GalneFenEvent.Classify> classified = new ArrayList<>();
        // Keeps only husk events and edits the profile each one carries; three husks spawn below
        // but only one event is expected, so classification happens once per entity type.
        MinecraftForge.EVENT_BUS.addListener((GalneFenEvent.Classify e) -> {
            if (e.getType() != EntityType.HUSK) return;
            classified.add(e);
            e.getProfile().fearless = false;
        });
        // Both zombies spawn before the TacticChange listener is added, so only later changes
        // reach it.
        Zombie vetoed = server.spawn(EntityType.ZOMBIE.create(server.level), 3, 0);
        Zombie free = server.spawn(EntityType.ZOMBIE.create(server.level), -3, 0);
        List<String> changes = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((GalneFenEvent.TacticChange e) -> {
            // Cancelling every change for vetoed keeps it on IDLE even once it targets the player.
            if (e.getMob() == vetoed) e.setCanceled(true);
            if (e.getMob() == free) changes.add(e.getFrom() + ">" + e.getTo());
        });
        // The husks stand at x = 40 to 43, away from the zombies; shielded is 3 blocks from
        // victim, and alerted is about 4.2 blocks from it.
        Husk victim = server.spawn(EntityType.HUSK.create(server.level), 40, 0);
        Husk shielded = server.spawn(EntityType.HUSK.create(server.level), 43, 0);
        Husk alerted = server.spawn(EntityType.HUSK.create(server.level), 43, 3);
        MinecraftForge.EVENT_BUS.addListener((GalneFenEvent.Alert e) -> {
            if (e.getReceiver() == shielded) e.setCanceled(true);
        });
        assertEquals(1, classified.size());
        // The profile the listener edited is the very object held by the husk's brain, so the
        // change to fearless took effect.
        assertSame(classified.get(0).getProfile(), brain(shielded).profile);
        assertFalse(brain(shielded).profile.fearless);

        ticks(server, 5);
        // The vetoed zombie still targets the player; only its tactic switch was cancelled.
        assertSame(server.player, vetoed.m_5448_());
        assertEquals(Tactic.IDLE, brain(vetoed).tactic);
        // The first change recorded for the free zombie is IDLE to ENGAGE.
        assertEquals("IDLE>ENGAGE", changes.get(0));

        LevelAI ai = brain(victim).ai;
        long before = ai.alertsSent;
        victim.m_6469_(new DamageSource(server.player), 1);
        // alertsSent rises by one for the single hit, while the Alert event is raised per
        // receiver: shielded's is cancelled, so it gets no investigatePos, and alerted's goes
        // through.
        assertEquals(before + 1, ai.alertsSent);
        assertNull(brain(shielded).investigatePos);
        assertNotNull(brain(alerted).investigatePos);
    }
}
