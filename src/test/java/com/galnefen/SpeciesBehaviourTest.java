/*
 * Drives single species through example servers and checks the tactic, target and movement the mod
 * gives them: undead, spiders, creepers and illagers in night fights, flyers, endermen and
 * witches, golems and villagers, wildlife and fish, item scavenging and combat posture. Shared
 * helpers build a night world whose player has 1000 health, raise stone blocks, place entities at
 * exact heights, measure horizontal distance and spot projectiles a mob owns. Most tests step the
 * level tick by tick and latch or maximise a measure inside the loop, because the behaviours are
 * brief and a single check at the end would miss them. Tests with several set-ups give each its
 * own server.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

/**
 * Species behaviour: the specialists run from the combat and idle thinks in the ticking world;
 * swarm/aerial, elites, golems and villagers, wildlife and postures in the example world.
 */
class SpeciesBehaviourTest {
    /** A night world whose player can take a long fight. */
    static ExampleServer night() {
        // Time 14000 is night; raising the player's health attribute to 1000 lets later checks
        // compare health with exactly 1000 to tell whether any hit landed.
        ExampleServer s = new ExampleServer(false);
        s.level.setDayTime(14000);
        s.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(1000);
        return s;
    }

    static MobBrain brain(Mob mob) { return ApexAIAPI.getBrain(mob).orElseThrow(); }

    static void ticks(ExampleServer s, int n) { for (int i = 0; i < n; i++) s.level.tick(); }

    /** Stone from the floor up to (not including) y = 64 + height over the given column range. */
    static void stone(ExampleServer s, int x0, int x1, int z0, int z1, int height) {
        // x and z bounds are inclusive and y runs from 64 to 64 + height - 1; height 3 fills y 64
        // to 66, so a player moved to y 67 stands on top.
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) for (int y = 64; y < 64 + height; y++)
            s.level.m_46597_(new BlockPos(x, y, z), Blocks.STONE.m_49966_());
    }

    /**
     * Takes an explicit y, which server.spawn does not, so mobs can start on top of a platform.
     */
    static <T extends Entity> T at(ExampleServer s, T e, double x, double y, double z) {
        e.moveTo(x, y, z);
        s.level.m_7967_(e);
        return e;
    }

    static double hDist(Entity a, Entity b) { return Math.hypot(a.m_20185_() - b.m_20185_(), a.m_20189_() - b.m_20189_()); }

    /**
     * Sees only projectiles present in the level at the call that the given mob owns, so loops OR
     * the result each tick to catch a shot in flight.
     */
    static boolean shotBy(ExampleServer s, Mob shooter) {
        return s.level.entities().stream().anyMatch(e -> e instanceof Projectile p && p.m_19749_() == shooter);
    }

    final ExampleServer server = new ExampleServer(false);
    /**
     * Hops and lifts are measured as height above this ground level of the shared server.
     */
    final double ground = server.level.groundY();

    void ticks(int n) { ticks(server, n); }

    double flat(Entity a, double x, double z) { return Math.hypot(a.m_20185_() - x, a.m_20189_() - z); }

    /** Spawns a mob kept from random strolls (they start at random and would take over its path). */
    <T extends Mob> T still(EntityType<T> type, double x, double z) {
        T mob = type.create(server.level);
        mob.f_21345_.m_148105_().removeIf(w -> w.m_26015_() instanceof RandomStrollGoal);
        return server.spawn(mob, x, z);
    }

    @Test
    void zombieHoldsAStandoffAroundAPillarItCannotClimb() {
        ExampleServer s = night();
        // A single column three high at the origin, with the player on top at y 67; the zombie
        // starts 6 blocks off.
        stone(s, 0, 0, 0, 0, 3);
        s.player.moveTo(0.5, 67, 0.5);
        Zombie z = s.spawn(EntityType.ZOMBIE.create(s.level), 6.5, 0.5);
        double away = 0;
        for (int i = 0; i < 120; i++) {
            s.level.tick();
            // Distance is sampled only from tick 40, after the approach, so the 6-block start
            // cannot by itself pass the 3.5-block back-off check.
            if (i >= 40) away = Math.max(away, hDist(z, s.player));
        }
        MobBrain b = brain(z);
        assertSame(s.player, z.m_5448_());
        assertEquals(Tactic.HOLD, b.tactic);
        assertTrue(b.pillarStandoffUntil > s.level.m_46467_(), "standoff refreshed while the player stays up");
        assertTrue(away > 3.5, "backed off from the pillar's foot: " + away);
        assertEquals(67, s.player.m_20186_(), 1e-9);
    }

    @Test
    void aTrenchLeapNeverLandsInLavaOneBlockDownOverAFloor() {
        ExampleServer s = night();
        Zombie z = s.spawn(EntityType.ZOMBIE.create(s.level), 6.5, 0.5);
        // Clearing (5, 62 to 63, 0) digs a trench one block ahead of the zombie at x 6.5; the
        // probe looks along -x and returns 1 for a leapable one-block trench.
        for (int y = 62; y <= 63; y++) s.level.m_46597_(new BlockPos(5, y, 0), Blocks.AIR.m_49966_());
        assertEquals(1, Movement.detectLeapableTrench(z, -1, 0), "a one-block trench with firm ground beyond");
        // Lava at y 63 over x 2 to 4 turns the landing beyond the trench into a pool, so the same
        // probe must now return 0.
        for (int x = 2; x <= 4; x++) s.level.m_46597_(new BlockPos(x, 63, 0), Blocks.LAVA.m_49966_());
        assertEquals(0, Movement.detectLeapableTrench(z, -1, 0), "no landing in the lava pool beyond it");
    }

    @Test
    void skeletonKitesAClosingPlayerHoldsAHighGroundVantageAndAWitherSkeletonStandsOffALowRoof() {
        ExampleServer s = night();
        Skeleton sk = s.spawn(EntityType.SKELETON.create(s.level), 10.5, 0.5);
        ticks(s, 40);
        // After 40 ticks the player is put 2.5 blocks from the skeleton along -x; within 30 ticks
        // the skeleton must kite and rise above y 64.05, the hop.
        s.player.moveTo(sk.m_20185_() - 2.5, 64, sk.m_20189_());
        boolean kited = false, hopped = false;
        double range = 0;
        for (int i = 0; i < 30; i++) {
            s.level.tick();
            kited |= brain(sk).tactic == Tactic.KITE && !sk.m_6117_();
            hopped |= sk.m_20186_() > 64.05;
            range = Math.max(range, Math.sqrt(sk.m_20280_(s.player)));
        }
        assertTrue(kited && hopped, "dropped the draw, hopped back and kited: " + kited + " " + hopped);
        assertTrue(range > 3.5, "opened the range: " + range);

        ExampleServer h = night();
        // A 3 by 3 platform three high over x 9 to 11 and z -1 to 1; the skeleton is placed on top
        // at y 67.
        stone(h, 9, 11, -1, 1, 3);
        Skeleton top = at(h, EntityType.SKELETON.create(h.level), 10.5, 67, 0.5);
        boolean shot = false;
        for (int i = 0; i < 60; i++) {
            h.level.tick();
            // The first six ticks let the tactic settle; after that it must be HOLD on every tick.
            if (i > 5) assertEquals(Tactic.HOLD, brain(top).tactic);
            shot |= shotBy(h, top);
        }
        assertTrue(shot, "fires from the vantage");
        assertEquals(67, top.m_20186_(), 1e-9, "kept the high ground");

        ExampleServer w = night(); // the player under a roof two blocks up, too low for a wither skeleton
        // The roof at y 66 covers x -3 to 2 and z -3 to 3, leaving two blocks of headroom; the
        // wither skeleton's type is built 2.4 high, and it must end beyond x 3, past the roof's
        // edge.
        for (int x = -3; x <= 2; x++) for (int z = -3; z <= 3; z++) w.level.m_46597_(new BlockPos(x, 66, z), Blocks.STONE.m_49966_());
        WitherSkeleton ws = w.spawn(new EntityType<>("wither_skeleton", WitherSkeleton::new, 0.7f, 2.4f).create(w.level), 9.5, 0.5);
        int held = 0;
        for (int i = 0; i < 80; i++) {
            w.level.tick();
            if (brain(ws).tactic == Tactic.HOLD) held++;
        }
        assertTrue(brain(ws).pillarStandoffUntil > 0 && held > 20, "walked to the roof's edge and stood off: " + held);
        assertTrue(ws.m_20185_() > 3, "outside the roof");
    }

    @Test
    void creeperAbortsAnOutOfRangeSwellAndHoldsWhileAnotherSwells() {
        ExampleServer s = night();
        Creeper c = s.spawn(EntityType.CREEPER.create(s.level), 6.5, 0.5);
        // Ticks until the swell value reaches 0.3, or for 60 ticks at most.
        for (int i = 0; i < 60 && c.m_32320_(1f) < 0.3f; i++) s.level.tick();
        assertTrue(c.m_32310_() > 0, "swelling near the player");
        float swell = c.m_32320_(1f);
        s.player.moveTo(c.m_20185_() - 5.5, 64, c.m_20189_()); // out of blast range, still inside the swell goal's reach
        ticks(s, 10);
        assertTrue(c.m_32310_() < 0 && c.m_32320_(1f) < swell, "swell aborted");
        ticks(s, 20);
        assertTrue(c.m_6084_(), "did not blow up at range");
        assertEquals(1000, s.player.m_21223_(), 1e-3);

        ExampleServer t = night();
        // first starts 2.5 blocks from the player; second, 5.5 blocks off on the other side, must
        // hold outside 4.5 blocks, checked against the squared distance 20.25.
        Creeper first = t.spawn(EntityType.CREEPER.create(t.level), 2.5, 0.5);
        Creeper second = EntityType.CREEPER.create(t.level);
        second.m_146922_(-90f); // facing the player: it makes no path on its first tick, before it has landed, so never turns
        t.spawn(second, -5.5, 0.5);
        ticks(t, 15);
        assertTrue(first.m_32310_() > 0);
        assertEquals(Tactic.HOLD, brain(second).tactic);
        assertTrue(second.m_32310_() < 0 && second.m_20280_(t.player) > 4.5 * 4.5, "holds off outside the blast");
    }

    @Test
    void spiderClimbsTowardATargetAboveAndThePackAnswersAHurtSpider() {
        ExampleServer s = night();
        stone(s, 0, 0, 0, 0, 3);
        s.player.moveTo(0.5, 67, 0.5);
        Spider sp = s.spawn(EntityType.SPIDER.create(s.level), 6.5, 0.5);
        // The loop ends early once the spider's y reaches 66.5, half a block under the pillar top
        // at 67; 60 ticks at most.
        for (int i = 0; i < 60 && sp.m_20186_() < 66.5; i++) s.level.tick();
        assertTrue(sp.m_20186_() >= 66.5, "climbed the pillar: " + sp.m_20186_());
        assertEquals(Tactic.ENGAGE, brain(sp).tactic);
        assertTrue(brain(sp).forceEngageUntil > s.level.m_46467_());

        ExampleServer d = new ExampleServer(false); // daylight: spiders leave the player alone
        // hurt is at (6.5, 0.5); near at (12.5, 4.5) is sqrt(36 + 16), about 7.2 blocks from it;
        // far at (6.5, 30.5) is 30 blocks off, so the pack radius must lie between the two.
        Spider hurt = d.spawn(EntityType.SPIDER.create(d.level), 6.5, 0.5);
        Spider near = d.spawn(EntityType.SPIDER.create(d.level), 12.5, 4.5);
        Spider far = d.spawn(EntityType.SPIDER.create(d.level), 6.5, 30.5);
        ticks(d, 20);
        assertNull(near.m_5448_());
        // No tick runs between the hit and the check, so the alert is raised during the hit
        // itself.
        hurt.m_6469_(new DamageSource(d.player), 1f);
        assertSame(d.player, near.m_5448_(), "pack alerted");
        assertNull(far.m_5448_(), "beyond the pack radius");
    }

    @Test
    void pillagerReloadsAndFiresFromHoldAndVindicatorEscortsAnEvoker() {
        ExampleServer s = night();
        stone(s, 9, 11, -1, 1, 3);
        Pillager p = at(s, EntityType.PILLAGER.create(s.level), 10.5, 67, 0.5);
        boolean charging = false, loaded = false, shot = false;
        // Each flag latches over the 60 ticks, since charging, holding a loaded crossbow and
        // having a projectile out happen at different moments.
        for (int i = 0; i < 60; i++) {
            s.level.tick();
            if (i > 5) assertEquals(Tactic.HOLD, brain(p).tactic);
            charging |= p.m_33309_() && p.m_6117_();
            loaded |= CrossbowItem.m_40932_(p.m_21205_());
            shot |= shotBy(s, p);
        }
        assertTrue(charging && loaded && shot, "charging=" + charging + " loaded=" + loaded + " shot=" + shot);
        assertEquals(67, p.m_20186_(), 1e-9);

        // Three penned zombies hold every attack token on the player; the vindicator waits its turn.
        ExampleServer v = night();
        // Each pen is a 3 by 3 block of stone one high whose centre is cleared before a zombie
        // spawns there; centres (3, 0), (2, 2) and (2, -2) keep the three zombies within 3 blocks
        // of the player.
        int[][] pens = {{3, 0}, {2, 2}, {2, -2}};
        for (int[] pen : pens) stone(v, pen[0] - 1, pen[0] + 1, pen[1] - 1, pen[1] + 1, 1);
        for (int[] pen : pens) {
            v.level.m_46597_(new BlockPos(pen[0], 64, pen[1]), Blocks.AIR.m_49966_());
            v.spawn(EntityType.ZOMBIE.create(v.level), pen[0] + 0.5, pen[1] + 0.5);
        }
        Vindicator vin = v.spawn(EntityType.VINDICATOR.create(v.level), -7.5, 0.5);
        ticks(v, 50);
        assertEquals(Tactic.HOLD, brain(vin).tactic);
        assertFalse(brain(vin).hasToken);
        // The evoker at (-2.5, 3.5) stands near the player; within 15 ticks the vindicator must
        // engage while still holding no token, and within 30 more the player must have lost
        // health.
        v.spawn(new EntityType<>("evoker", Evoker::new, 0.6f, 1.95f).create(v.level), -2.5, 3.5);
        ticks(v, 15);
        assertEquals(Tactic.ENGAGE, brain(vin).tactic, "rushes the player threatening the evoker");
        assertFalse(brain(vin).hasToken);
        ticks(v, 30);
        assertTrue(v.player.m_21223_() < 1000, "and strikes");
    }

    @Test
    void zombieSwapsForABetterSwordAndDropsTheOldOne() {
        ExampleServer s = night();
        s.player.creative = true; // nothing to fight: the idle think scavenges
        Zombie z = s.spawn(EntityType.ZOMBIE.create(s.level), 10.5, 0.5);
        // The iron sword lies at (13.5, 3.5), about 4.2 blocks from the zombie at (10.5, 0.5): dx
        // and dz are both 3.
        at(s, new ItemEntity(s.level, 0, 0, 0, new ItemStack(Items.IRON_SWORD)), 13.5, 64, 3.5);
        ticks(s, 50);
        assertSame(Items.IRON_SWORD, z.m_21205_().m_41720_(), "walked over and equipped it");
        // The diamond sword is dropped 3 blocks toward -x of wherever the zombie stands now.
        at(s, new ItemEntity(s.level, 0, 0, 0, new ItemStack(Items.DIAMOND_SWORD)), z.m_20185_() - 3, 64, z.m_20189_());
        ticks(s, 50);
        assertSame(Items.DIAMOND_SWORD, z.m_21205_().m_41720_());
        // The list must be exactly one iron sword: the diamond one has been taken up and no other
        // item entity is left.
        assertEquals(java.util.List.of(Items.IRON_SWORD), groundItems(s), "the old sword dropped");
        // 100 damage is well above a zombie's health; the check then looks for the diamond sword
        // among the items on the ground.
        z.m_6469_(new DamageSource(s.player), 100f);
        assertTrue(groundItems(s).contains(Items.DIAMOND_SWORD), "a scavenged weapon always drops");
    }

    @Test
    void drownedThrowsItsTridentAndAngeredZombifiedPiglinsGangUpAsASquad() throws InterruptedException {
        ExampleServer s = night();
        Drowned d = EntityType.DROWNED.create(s.level);
        // The trident is put in hand before the spawn, so it is already held when the mob joins
        // the level.
        d.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.TRIDENT));
        s.spawn(d, 9.5, 0.5);
        boolean thrown = false;
        for (int i = 0; i < 60; i++) {
            s.level.tick();
            thrown |= shotBy(s, d);
        }
        assertEquals(CombatStyle.RANGED, brain(d).style);
        assertTrue(thrown && s.player.m_21223_() < 1000, "the led throw hit the player on land");

        ExampleServer z = night();
        EntityType<ZombifiedPiglin> type = new EntityType<>("zombified_piglin", ZombifiedPiglin::new, 0.6f, 1.95f);
        // Three zombified piglins within 4 blocks of each other; only the first is hit by the
        // player.
        List<ZombifiedPiglin> pack = List.of(z.spawn(type.create(z.level), 14.5, 0.5), z.spawn(type.create(z.level), 15.5, 2.5),
                z.spawn(type.create(z.level), 15.5, -1.5));
        ticks(z, 5);
        pack.get(0).m_6469_(new DamageSource(z.player), 1f);
        // Up to 200 ticks, each followed by a 2 ms sleep, while any member has no squad; a null
        // squad reports size 0 so the assertion message shows it instead of a null failure.
        for (int i = 0; i < 200 && pack.stream().anyMatch(p -> brain(p).squad == null); i++) {
            z.level.tick();
            Thread.sleep(2); // squads are planned on a worker thread
        }
        for (ZombifiedPiglin p : pack) {
            assertSame(z.player, p.m_5448_());
            assertTrue(p.m_21660_());
            assertEquals(3, brain(p).squad == null ? 0 : brain(p).squad.size(), "one angry pack");
        }
    }

    @Test
    void vindicatorAxePushesThroughAShieldEvokerHoldsBehindItsVexesAndAStunnedRavagerSurges() {
        ExampleServer s = night();
        raiseShield(s);
        Vindicator vin = s.spawn(EntityType.VINDICATOR.create(s.level), 5.5, 0.5);
        boolean pushed = false;
        for (int i = 0; i < 20; i++) {
            s.level.tick();
            // On every tick the player's shield check passes, the vindicator's tactic must be
            // ENGAGE.
            if (s.player.m_21254_()) assertEquals(Tactic.ENGAGE, brain(vin).tactic, "no flank around the shield");
            pushed |= brain(vin).punishUntil > s.level.m_46467_();
        }
        assertTrue(pushed, "the axe opens a punish window on the shield");

        ExampleServer e = night();
        Evoker ev = e.spawn(new EntityType<>("evoker", Evoker::new, 0.6f, 1.95f).create(e.level), 10.5, 0.5);
        boolean cast = false, held = false;
        for (int i = 0; i < 60; i++) {
            e.level.tick();
            cast |= ev.m_33736_();
            // While the cast check passes, the evoker's x must stay at its spawn value 10.5.
            if (ev.m_33736_()) assertEquals(10.5, ev.m_20185_(), 1e-9, "stands still for the warm-up");
            held |= brain(ev).tactic == Tactic.HOLD;
        }
        assertTrue(cast);
        assertEquals(3, e.level.entities().stream().filter(x -> x instanceof Vex).count(), "summoned");
        assertTrue(e.player.m_21223_() < 1000, "fangs bit");
        assertTrue(held, "holds behind the vex screen");

        ExampleServer r = night();
        raiseShield(r);
        Ravager rav = r.spawn(new EntityType<>("ravager", Ravager::new, 1.95f, 2.2f).create(r.level), 6.5, 0.5);
        boolean surged = false;
        // Stops at the first surge or after 900 ticks. When m_33364_ reads 40 the player is moved
        // 7 blocks toward -x of the ravager; a surge needs m_33366_ at 1 and a speed above 0.3.
        for (int i = 0; i < 900 && !surged; i++) { // stunned by each hit on the shield; the player steps back
            r.level.tick();
            if (rav.m_33364_() == 40) r.player.moveTo(rav.m_20185_() - 7, 64, rav.m_20189_());
            surged = rav.m_33366_() == 1 && Math.sqrt(rav.m_20184_().m_165925_()) > 0.3;
        }
        // Health still exactly 1000 means no hit got past the shield.
        assertEquals(1000, r.player.m_21223_(), 1e-3, "every hit fell on the shield");
        assertTrue(surged, "surged at the player as the roar ended");
    }

    /** The player faces +x behind a raised shield. */
    static void raiseShield(ExampleServer s) {
        // Mobs in these tests spawn at positive x, so yaw -90 puts them in front of the shield.
        s.player.m_146922_(-90f);
        s.player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        s.player.m_6672_(InteractionHand.OFF_HAND);
    }

    static java.util.List<Item> groundItems(ExampleServer s) {
        // One entry per item entity, duplicates kept, so the number of drops of each item can be
        // checked.
        return s.level.entities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
    }

    @Test
    void ghastClimbsAndHoldsItsHeightOverTheTarget() {
        // The ghast spawns 12 blocks off; after 100 ticks to take the player, 200 samples of its
        // height above the player must stay between 1 and 16, with a mean between 4 and 9.5.
        Ghast ghast = server.spawn(EntityType.GHAST.create(server.level), 12, 0);
        ticks(100);
        assertSame(server.player, ghast.m_5448_());
        double low = Double.MAX_VALUE, high = 0, sum = 0;
        for (int i = 0; i < 200; i++) {
            server.level.tick();
            double above = ghast.m_20186_() - server.player.m_20186_();
            low = Math.min(low, above);
            high = Math.max(high, above);
            sum += above;
        }
        assertTrue(low > 1 && high < 16 && sum / 200 > 4 && sum / 200 < 9.5, low + ".." + high + ", mean " + sum / 200);
    }

    @Test
    void endermanSidestepsWhenStaredAtAndWitchKitesAndThrows() {
        server.console("");
        EnderMan ender = server.spawn(EntityType.ENDERMAN.create(server.level), 10, 0);
        double hop = 0;
        for (int i = 0; i < 10; i++) {
            // Each tick the player is turned to look eye to eye: yaw is atan2(dz, dx) in degrees
            // minus 90, pitch the negated elevation angle. For the enderman due +x, dz = 0 gives
            // atan2 = 0 and yaw -90.
            Vec3 eye = server.player.m_146892_(), at = ender.m_146892_();
            double dx = at.f_82479_ - eye.f_82479_, dy = at.f_82480_ - eye.f_82480_, dz = at.f_82481_ - eye.f_82481_;
            server.player.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
            server.player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
            server.level.tick();
            hop = Math.max(hop, ender.m_20186_() - ground);
        }
        assertSame(server.player, ender.m_5448_(), "a stare angers it");
        // A hop above 0.05 plus |z| beyond 0.3, from a spawn at z 0, shows the sideways step.
        assertTrue(hop > 0.05 && Math.abs(ender.m_20189_()) > 0.3, "shadow step: a sideways hop");
        ender.m_146870_();

        List<ThrownPotion> potions = new ArrayList<>();
        Witch witch = server.spawn(EntityType.WITCH.create(server.level), 4, 0);
        // The listener is added after the witch spawns and keeps only potions the witch owns, so
        // the list fills as its potions join the level.
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof ThrownPotion p && p.m_19749_() == witch) potions.add(p);
        });
        boolean kited = false;
        double farthest = 0;
        for (int i = 0; i < 40; i++) {
            server.level.tick();
            // The player is put back at the origin every tick, so farthest measures the witch's
            // own retreat from its start 4 blocks off, and it must pass 5.6.
            server.player.m_6034_(0, ground, 0); // the player stands its ground
            kited |= ApexAIAPI.getTactic(witch) == Tactic.KITE;
            farthest = Math.max(farthest, flat(witch, 0, 0));
            if (i == 20) assertFalse(potions.isEmpty(), "thrown well before the vanilla goal's first throw");
        }
        assertTrue(kited);
        assertTrue(farthest > 5.6, "backed out of the kite ring");
    }

    @Test
    void ironGolemStepsBetweenVillagerAndThreatWhileVillagerFlees() {
        server.console("");
        Villager villager = still(EntityType.VILLAGER, 10, 0);
        IronGolem golem = still(EntityType.IRON_GOLEM, 18, 0);
        server.level.tick(); // the golem's melee goal has looked for a target once: it looks again a second later
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 4, 0);
        Vec3 guard = null;
        // Up to 18 ticks, stopping at the first tick the golem's target is the zombie; its path
        // destination at that tick is taken as the guard spot.
        for (int i = 0; i < 18 && guard == null; i++) {
            server.level.tick();
            if (golem.m_5448_() == zombie) guard = golem.m_21573_().destination();
        }
        assertNotNull(guard, "the golem heads somewhere before its melee goal starts");
        // With the villager at (10, 0), the spot must lie 1.8 ± 0.3 blocks from it, using the
        // spot's z directly as dz, and on the smaller-x side toward the zombie at x 4.
        assertEquals(1.8, Math.hypot(guard.f_82479_ - villager.m_20185_(), guard.f_82481_), 0.3, "a guard spot by the villager");
        assertTrue(guard.f_82479_ < villager.m_20185_(), "on the threat's side");
        ticks(30);
        assertTrue(villager.m_20185_() > 12, "the villager runs from the zombie");
    }

    @Test
    void snowGolemKeepsItsDistanceFromAZombieAndTurnsOnABlaze() {
        server.player.creative = true;
        server.level.setDayTime(14000); // a zombie burning in the sun would count as a fire mob too
        SnowGolem golem = still(new EntityType<>("snow_golem", SnowGolem::new, 0.7f, 1.9f), 6, 0);
        // Golem at x 6 and zombie at x 10 on one line; after 60 ticks the golem must be off that
        // line by more than 0.5 and behind its start.
        Zombie zombie = still(EntityType.ZOMBIE, 10, 0);
        ticks(60);
        assertSame(zombie, golem.m_5448_());
        assertTrue(Math.abs(golem.m_20189_()) > 0.5 && golem.m_20185_() < 6, "backed and circled off the zombie's line");
        // The blaze appears 12 blocks along +z at the golem's current x.
        Blaze blaze = still(new EntityType<>("blaze", Blaze::new, 0.6f, 1.8f), golem.m_20185_(), 12);
        ticks(40);
        assertSame(blaze, golem.m_5448_(), "the blaze comes first");
    }

    @Test
    void wolvesFlankHurtRabbitBoundsAwayAndFishScatterFromADiver() {
        server.console("");
        // Wolves at (4, ±0.5) and the rabbit at (-3, 0) around the player at the origin; after one
        // tick each takes a single hit from the player.
        Wolf a = still(EntityType.WOLF, 4, -0.5), b = still(EntityType.WOLF, 4, 0.5);
        Rabbit rabbit = still(EntityType.RABBIT, -3, 0);
        server.level.tick();
        for (Mob m : List.of(a, b, rabbit)) m.m_6469_(new DamageSource(server.player), 1f);
        ticks(11); // the hits knock them back through the air, where no path is made; they flank once landed
        for (int i = 0; i < 10 && (a.m_21573_().destination() == null || b.m_21573_().destination() == null); i++)
            server.level.tick(); // each thinks every 4 or 5 ticks, at a phase its id sets
        Vec3 da = a.m_21573_().destination(), db = b.m_21573_().destination();
        // Opposite sides means the two destinations' z values multiply to a negative number; each
        // spot must also lie more than a block from the player.
        assertTrue(da != null && db != null && da.f_82481_ * db.f_82481_ < 0, "flank spots on both sides");
        assertTrue(flat(server.player, da.f_82479_, da.f_82481_) > 1 && flat(server.player, db.f_82479_, db.f_82481_) > 1);
        double sideways = 0;
        for (int i = 0; i < 50; i++) {
            server.level.tick();
            sideways = Math.max(sideways, Math.abs(rabbit.m_20184_().f_82481_)); // the hit itself knocks it straight back along x
        }
        assertTrue(flat(rabbit, 0, 0) > 6 && sideways > 0.15, "bounded away, veering to the side");

        // Water fills x -3 to 9, z -6 to 6 and y 58 to 65 around the player.
        for (int x = -3; x <= 9; x++)
            for (int z = -6; z <= 6; z++)
                for (int y = 58; y < 66; y++) server.level.m_46597_(new BlockPos(x, y, z), Blocks.WATER.m_49966_());
        a.m_146870_();
        b.m_146870_();
        server.player.m_6034_(1, 62, 0);
        server.player.m_20334_(0, 0, 0); // a diver at rest, whatever knocked it before
        List<AbstractFish> school = new ArrayList<>();
        // Three cod at x 3, 3.7 and 4.4 with z -1, 0 and 1 are moved to y 61 near the diver at (1,
        // 62, 0); each must end over 0.5 blocks farther from it horizontally than it started.
        for (int i = 0; i < 3; i++) school.add(still(EntityType.COD, 3 + i * 0.7, i - 1));
        for (AbstractFish f : school) f.m_6034_(f.m_20185_(), 61, f.m_20189_());
        double[] before = school.stream().mapToDouble(f -> flat(f, 1, 0)).toArray();
        ticks(20);
        for (int i = 0; i < 3; i++) assertTrue(flat(school.get(i), 1, 0) > before[i] + 0.5, "fish " + i + " swam off");
    }

    /** Speed across the line to the mob's target (a chase runs along it). */
    double across(Mob m) {
        // Takes the horizontal speed across the line to the target: the cross product of motion
        // and offset divided by the offset's length. With the target due +x (dz = 0), it reduces
        // to the z speed. Callers check for a target first.
        double dx = m.m_5448_().m_20185_() - m.m_20185_(), dz = m.m_5448_().m_20189_() - m.m_20189_();
        return Math.abs(m.m_20184_().f_82479_ * dz - m.m_20184_().f_82481_ * dx) / Math.hypot(dx, dz);
    }

    @Test
    void wildlifeHuntsAndFightsBack() {
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(1000);
        ticks(40); // past the first lunge cooldowns, counted from game time 0
        // Pairs are spaced so each hunter finds its own prey: fox at (8, 8) with the chicken 7
        // blocks along x, llama at (-10, 0) with the wolf 4 blocks beyond, two aggressive pandas,
        // frog at (12, -12) with the slime 6 blocks along -z, and, in a flooded corner, axolotl
        // and cod 5 blocks apart.
        Fox fox = still(new EntityType<>("fox", Fox::new, 0.6f, 0.7f), 8, 8);
        still(new EntityType<>("chicken", Chicken::new, 0.4f, 0.7f), 15, 8);
        Llama llama = still(new EntityType<>("llama", Llama::new, 0.9f, 1.87f), -10, 0);
        still(EntityType.WOLF, -14, 0);
        EntityType<Panda> pandaType = new EntityType<>("panda", Panda::new, 1.3f, 1.25f);
        Panda hurt = still(pandaType, 0, -8), alerted = still(pandaType, 3, -4);
        hurt.gene = alerted.gene = Panda.Gene.AGGRESSIVE;
        Frog frog = still(new EntityType<>("frog", Frog::new, 0.5f, 0.5f), 12, -12);
        still(new EntityType<>("slime", Slime::new, 0.52f, 0.52f), 12, -18);
        for (int x = -24; x <= -12; x++)
            for (int z = -24; z <= -12; z++)
                for (int y = 58; y < 66; y++) server.level.m_46597_(new BlockPos(x, y, z), Blocks.WATER.m_49966_());
        Axolotl axolotl = still(new EntityType<>("axolotl", Axolotl::new, 0.75f, 0.42f), -14, -18);
        AbstractFish cod = still(EntityType.COD, -19, -18);
        axolotl.m_6034_(-14, 61, -18);
        cod.m_6034_(-19, 61, -18);
        server.level.tick();
        // Only one panda is hit; the other must still lift above 0.05, because it is alerted
        // rather than hurt.
        hurt.m_6469_(new DamageSource(server.player), 1f);
        boolean crouched = false;
        double foxUp = 0, llamaSide = 0, pandaUp = 0, frogUp = 0, axolotlSide = 0;
        for (int i = 0; i < 60; i++) {
            // Each measure keeps its maximum over 60 ticks; sideways speeds are sampled only while
            // the llama or axolotl has a target, since across needs one.
            server.level.tick();
            crouched |= fox.m_6047_();
            foxUp = Math.max(foxUp, fox.m_20186_() - ground);
            if (llama.m_5448_() != null) llamaSide = Math.max(llamaSide, across(llama));
            pandaUp = Math.max(pandaUp, alerted.m_20186_() - ground);
            frogUp = Math.max(frogUp, frog.m_20186_() - ground);
            if (axolotl.m_5448_() != null) axolotlSide = Math.max(axolotlSide, across(axolotl));
        }
        assertTrue(crouched && foxUp > 0.2, "the fox stalks crouching and pounces");
        assertTrue(llamaSide > 0.1, "the llama strafes round the wolf it spits at");
        assertTrue(pandaUp > 0.05, "the alerted aggressive panda lunges at the player");
        assertTrue(frogUp > 0.1, "the frog hops at the small slime");
        assertTrue(axolotlSide > 0.1, "the axolotl strafes round the fish");
    }

    @Test
    void aFoxCarryingASwordChasesItsPreyPastALesserItemAtItsFeet() {
        Fox fox = still(new EntityType<>("fox", Fox::new, 0.6f, 0.7f), 8, 8);
        fox.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.IRON_SWORD));
        // Bread lies one block from the fox, at its feet; the chicken is 8 blocks off along x.
        server.level.m_7967_(new ItemEntity(server.level, 8, ground, 9, new ItemStack(Items.BREAD)));
        still(new EntityType<>("chicken", Chicken::new, 0.4f, 0.7f), 16, 8);
        ticks(20);
        assertTrue(flat(fox, 8, 8) > 4, "runs at the chicken without a stop at each think: " + flat(fox, 8, 8));
    }

    @Test
    void aggressivePostureInCombatDroppedWhenIdleAndOnDeath() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 8, 0);
        server.console("");
        // After each empty console command the posture flag is read: set while the zombie fights,
        // cleared once the player is creative and the target is gone.
        assertTrue(zombie.m_5912_());
        server.player.creative = true;
        server.console("");
        assertNull(zombie.m_5448_());
        assertFalse(zombie.m_5912_());

        server.player.creative = false;
        server.console("");
        assertTrue(zombie.m_5912_());
        // atDeath starts true, so a false reading proves the listener ran and saw the posture
        // already dropped.
        boolean[] atDeath = {true};
        // another mod's death listener (normal priority) already sees the posture restored
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> { if (e.getEntity() == zombie) atDeath[0] = zombie.m_5912_(); });
        zombie.m_6469_(new DamageSource(server.player), 100f);
        assertFalse(atDeath[0]);
    }

    @Test
    void piglinsHoglinsAndZoglinsFightTheirBrainTargetAndTheModsHoverSlowsAFallingBlaze() {
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(1000);
        ticks(50); // past the lunge cooldown counted from the world's start
        PiglinBrute brute = server.spawn(new EntityType<>("piglin_brute", PiglinBrute::new, 0.6f, 1.95f).create(server.level), 10, 0);
        ticks(40);
        // A last lunge tick above 50 places the lunge after the 50 ticks already run, not at the
        // world's start.
        assertTrue(brain(brute).lastLungeTick > 50, "closed in and lunged");
        assertTrue(server.player.m_21223_() < 1000, "and hit");
        brute.m_146870_();

        server.player.m_6034_(0, ground, 0);
        Piglin piglin = server.spawn(new EntityType<>("piglin", Piglin::new, 0.6f, 1.95f).create(server.level), 14, 0);
        boolean shot = false, recharged = false;
        for (int i = 0; i < 100; i++) { // the crossbow waits up to 40 ticks after charging before it shoots
            server.level.tick();
            // recharged is updated before shot, so a charge counts only on a tick after the one
            // where the first shot was seen.
            recharged |= shot && piglin.isChargingCrossbow();
            shot |= shotBy(server, piglin);
        }
        assertTrue(flat(piglin, 0, 0) < 9 && shot && recharged, "walked into range, shot and charged again");
        piglin.m_146870_();

        for (Mob m : List.of(new EntityType<>("hoglin", Hoglin::new, 1.4f, 1.4f).create(server.level),
                new EntityType<>("zoglin", Zoglin::new, 1.4f, 1.4f).create(server.level))) {
            // Each beast gets the player back at the origin and its own health baseline, so damage
            // from an earlier fight cannot pass the check.
            server.player.m_6034_(0, ground, 0);
            server.spawn(m, 9, 0);
            float hp = server.player.m_21223_();
            ticks(60);
            assertTrue(brain(m).lastLungeTick > 0 && server.player.m_21223_() < hp, m.m_6095_() + " charged and hit");
            m.m_146870_();
        }

        Blaze blaze = server.spawn(new EntityType<Blaze>("blaze", Blaze::new, 0.6f, 1.8f).fireImmune().create(server.level), 8, 0);
        // Raised 5 blocks above ground, it must still be above 1.5 after 30 ticks, longer than the
        // 26 a free fall would take.
        blaze.m_6034_(8, ground + 5, 0); // a free slow fall would land it in 26 ticks
        ticks(30);
        assertTrue(blaze.m_20186_() > ground + 1.5, "the altitude steps keep it up: " + (blaze.m_20186_() - ground));
    }
}
