package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.CombatStyle;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;
import com.galnefen.core.Tactic;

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
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Evoker;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** J16 species behaviour, part 1: the specialists run from the combat and idle thinks in the ticking world. */
class SpeciesBehaviourTest {
    /** A night world whose player can take a long fight. */
    static ExampleServer night() {
        ExampleServer s = new ExampleServer(false);
        s.level.setDayTime(14000);
        s.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(1000);
        return s;
    }

    static MobBrain brain(Mob mob) { return ApexAIAPI.getBrain(mob).orElseThrow(); }

    static void ticks(ExampleServer s, int n) { for (int i = 0; i < n; i++) s.level.tick(); }

    /** Stone from the floor up to (not including) y = 64 + height over the given column range. */
    static void stone(ExampleServer s, int x0, int x1, int z0, int z1, int height) {
        for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) for (int y = 64; y < 64 + height; y++)
            s.level.m_46597_(new BlockPos(x, y, z), Blocks.STONE.m_49966_());
    }

    static <T extends Entity> T at(ExampleServer s, T e, double x, double y, double z) {
        e.moveTo(x, y, z);
        s.level.m_7967_(e);
        return e;
    }

    static double hDist(Entity a, Entity b) { return Math.hypot(a.m_20185_() - b.m_20185_(), a.m_20189_() - b.m_20189_()); }

    static boolean shotBy(ExampleServer s, Mob shooter) {
        return s.level.entities().stream().anyMatch(e -> e instanceof Projectile p && p.m_19749_() == shooter);
    }

    @Test
    void zombieHoldsAStandoffAroundAPillarItCannotClimb() {
        ExampleServer s = night();
        stone(s, 0, 0, 0, 0, 3);
        s.player.moveTo(0.5, 67, 0.5);
        Zombie z = s.spawn(EntityType.ZOMBIE.create(s.level), 6.5, 0.5);
        double away = 0;
        for (int i = 0; i < 120; i++) {
            s.level.tick();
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
        for (int y = 62; y <= 63; y++) s.level.m_46597_(new BlockPos(5, y, 0), Blocks.AIR.m_49966_());
        assertEquals(1, Movement.detectLeapableTrench(z, -1, 0), "a one-block trench with firm ground beyond");
        for (int x = 2; x <= 4; x++) s.level.m_46597_(new BlockPos(x, 63, 0), Blocks.LAVA.m_49966_());
        assertEquals(0, Movement.detectLeapableTrench(z, -1, 0), "no landing in the lava pool beyond it");
    }

    @Test
    void skeletonKitesAClosingPlayerHoldsAHighGroundVantageAndAWitherSkeletonStandsOffALowRoof() {
        ExampleServer s = night();
        Skeleton sk = s.spawn(EntityType.SKELETON.create(s.level), 10.5, 0.5);
        ticks(s, 40);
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
        stone(h, 9, 11, -1, 1, 3);
        Skeleton top = at(h, EntityType.SKELETON.create(h.level), 10.5, 67, 0.5);
        boolean shot = false;
        for (int i = 0; i < 60; i++) {
            h.level.tick();
            if (i > 5) assertEquals(Tactic.HOLD, brain(top).tactic);
            shot |= shotBy(h, top);
        }
        assertTrue(shot, "fires from the vantage");
        assertEquals(67, top.m_20186_(), 1e-9, "kept the high ground");

        ExampleServer w = night(); // the player under a roof two blocks up, too low for a wither skeleton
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
        for (int i = 0; i < 60 && sp.m_20186_() < 66.5; i++) s.level.tick();
        assertTrue(sp.m_20186_() >= 66.5, "climbed the pillar: " + sp.m_20186_());
        assertEquals(Tactic.ENGAGE, brain(sp).tactic);
        assertTrue(brain(sp).forceEngageUntil > s.level.m_46467_());

        ExampleServer d = new ExampleServer(false); // daylight: spiders leave the player alone
        Spider hurt = d.spawn(EntityType.SPIDER.create(d.level), 6.5, 0.5);
        Spider near = d.spawn(EntityType.SPIDER.create(d.level), 12.5, 4.5);
        Spider far = d.spawn(EntityType.SPIDER.create(d.level), 6.5, 30.5);
        ticks(d, 20);
        assertNull(near.m_5448_());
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
        at(s, new ItemEntity(s.level, 0, 0, 0, new ItemStack(Items.IRON_SWORD)), 13.5, 64, 3.5);
        ticks(s, 50);
        assertSame(Items.IRON_SWORD, z.m_21205_().m_41720_(), "walked over and equipped it");
        at(s, new ItemEntity(s.level, 0, 0, 0, new ItemStack(Items.DIAMOND_SWORD)), z.m_20185_() - 3, 64, z.m_20189_());
        ticks(s, 50);
        assertSame(Items.DIAMOND_SWORD, z.m_21205_().m_41720_());
        assertEquals(java.util.List.of(Items.IRON_SWORD), groundItems(s), "the old sword dropped");
        z.m_6469_(new DamageSource(s.player), 100f);
        assertTrue(groundItems(s).contains(Items.DIAMOND_SWORD), "a scavenged weapon always drops");
    }

    @Test
    void drownedThrowsItsTridentAndAngeredZombifiedPiglinsGangUpAsASquad() throws InterruptedException {
        ExampleServer s = night();
        Drowned d = EntityType.DROWNED.create(s.level);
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
        List<ZombifiedPiglin> pack = List.of(z.spawn(type.create(z.level), 14.5, 0.5), z.spawn(type.create(z.level), 15.5, 2.5),
                z.spawn(type.create(z.level), 15.5, -1.5));
        ticks(z, 5);
        pack.get(0).m_6469_(new DamageSource(z.player), 1f);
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
        for (int i = 0; i < 900 && !surged; i++) { // stunned by each hit on the shield; the player steps back
            r.level.tick();
            if (rav.m_33364_() == 40) r.player.moveTo(rav.m_20185_() - 7, 64, rav.m_20189_());
            surged = rav.m_33366_() == 1 && Math.sqrt(rav.m_20184_().m_165925_()) > 0.3;
        }
        assertEquals(1000, r.player.m_21223_(), 1e-3, "every hit fell on the shield");
        assertTrue(surged, "surged at the player as the roar ended");
    }

    /** The player faces +x behind a raised shield. */
    static void raiseShield(ExampleServer s) {
        s.player.m_146922_(-90f);
        s.player.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        s.player.m_6672_(InteractionHand.OFF_HAND);
    }

    static java.util.List<Item> groundItems(ExampleServer s) {
        return s.level.entities().stream().filter(e -> e instanceof ItemEntity).map(e -> ((ItemEntity) e).m_32055_().m_41720_()).toList();
    }
}
