package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.Tactic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.animal.horse.Llama;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.axolotl.Axolotl;
import net.minecraft.world.entity.animal.Panda;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.animal.AbstractFish;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.Zoglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

/** J16 species behaviour, part 2: swarm/aerial, elites, golems and villagers, wildlife, postures, in the example world. */
class SpeciesBehaviourPart2Test {
    final ExampleServer server = new ExampleServer(false);
    final double ground = server.level.groundY();

    void ticks(int n) { for (int i = 0; i < n; i++) server.level.tick(); }

    double flat(Entity a, double x, double z) { return Math.hypot(a.m_20185_() - x, a.m_20189_() - z); }

    /** Spawns a mob kept from random strolls (they start at random and would take over its path). */
    <T extends Mob> T still(EntityType<T> type, double x, double z) {
        T mob = type.create(server.level);
        mob.f_21345_.m_148105_().removeIf(w -> w.m_26015_() instanceof RandomStrollGoal);
        return server.spawn(mob, x, z);
    }

    @Test
    void ghastClimbsAndHoldsItsHeightOverTheTarget() {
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
            Vec3 eye = server.player.m_146892_(), at = ender.m_146892_();
            double dx = at.f_82479_ - eye.f_82479_, dy = at.f_82480_ - eye.f_82480_, dz = at.f_82481_ - eye.f_82481_;
            server.player.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90f);
            server.player.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz))));
            server.level.tick();
            hop = Math.max(hop, ender.m_20186_() - ground);
        }
        assertSame(server.player, ender.m_5448_(), "a stare angers it");
        assertTrue(hop > 0.05 && Math.abs(ender.m_20189_()) > 0.3, "shadow step: a sideways hop");
        ender.m_146870_();

        List<ThrownPotion> potions = new ArrayList<>();
        Witch witch = server.spawn(EntityType.WITCH.create(server.level), 4, 0);
        MinecraftForge.EVENT_BUS.addListener((EntityJoinLevelEvent e) -> {
            if (e.getEntity() instanceof ThrownPotion p && p.m_19749_() == witch) potions.add(p);
        });
        boolean kited = false;
        double farthest = 0;
        for (int i = 0; i < 40; i++) {
            server.level.tick();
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
        for (int i = 0; i < 18 && guard == null; i++) {
            server.level.tick();
            if (golem.m_5448_() == zombie) guard = golem.m_21573_().destination();
        }
        assertNotNull(guard, "the golem heads somewhere before its melee goal starts");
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
        Zombie zombie = still(EntityType.ZOMBIE, 10, 0);
        ticks(60);
        assertSame(zombie, golem.m_5448_());
        assertTrue(Math.abs(golem.m_20189_()) > 0.5 && golem.m_20185_() < 6, "backed and circled off the zombie's line");
        Blaze blaze = still(new EntityType<>("blaze", Blaze::new, 0.6f, 1.8f), golem.m_20185_(), 12);
        ticks(40);
        assertSame(blaze, golem.m_5448_(), "the blaze comes first");
    }

    @Test
    void wolvesFlankHurtRabbitBoundsAwayAndFishScatterFromADiver() {
        server.console("");
        Wolf a = still(EntityType.WOLF, 4, -0.5), b = still(EntityType.WOLF, 4, 0.5);
        Rabbit rabbit = still(EntityType.RABBIT, -3, 0);
        server.level.tick();
        for (Mob m : List.of(a, b, rabbit)) m.m_6469_(new DamageSource(server.player), 1f);
        ticks(11); // the hits knock them back through the air, where no path is made; they flank once landed
        Vec3 da = a.m_21573_().destination(), db = b.m_21573_().destination();
        assertTrue(da != null && db != null && da.f_82481_ * db.f_82481_ < 0, "flank spots on both sides");
        assertTrue(flat(server.player, da.f_82479_, da.f_82481_) > 1 && flat(server.player, db.f_82479_, db.f_82481_) > 1);
        double sideways = 0;
        for (int i = 0; i < 50; i++) {
            server.level.tick();
            sideways = Math.max(sideways, Math.abs(rabbit.m_20184_().f_82481_)); // the hit itself knocks it straight back along x
        }
        assertTrue(flat(rabbit, 0, 0) > 6 && sideways > 0.15, "bounded away, veering to the side");

        for (int x = -3; x <= 9; x++)
            for (int z = -6; z <= 6; z++)
                for (int y = 58; y < 66; y++) server.level.m_46597_(new BlockPos(x, y, z), Blocks.WATER.m_49966_());
        a.m_146870_();
        b.m_146870_();
        server.player.m_6034_(1, 62, 0);
        List<AbstractFish> school = new ArrayList<>();
        for (int i = 0; i < 3; i++) school.add(still(EntityType.COD, 3 + i * 0.7, i - 1));
        for (AbstractFish f : school) f.m_6034_(f.m_20185_(), 61, f.m_20189_());
        double[] before = school.stream().mapToDouble(f -> flat(f, 1, 0)).toArray();
        ticks(20);
        for (int i = 0; i < 3; i++) assertTrue(flat(school.get(i), 1, 0) > before[i] + 0.5, "fish " + i + " swam off");
    }

    /** Speed across the line to the mob's target (a chase runs along it). */
    double across(Mob m) {
        double dx = m.m_5448_().m_20185_() - m.m_20185_(), dz = m.m_5448_().m_20189_() - m.m_20189_();
        return Math.abs(m.m_20184_().f_82479_ * dz - m.m_20184_().f_82481_ * dx) / Math.hypot(dx, dz);
    }

    @Test
    void wildlifeHuntsAndFightsBack() {
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(1000);
        ticks(40); // past the first lunge cooldowns, counted from game time 0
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
        hurt.m_6469_(new DamageSource(server.player), 1f);
        boolean crouched = false;
        double foxUp = 0, llamaSide = 0, pandaUp = 0, frogUp = 0, axolotlSide = 0;
        for (int i = 0; i < 60; i++) {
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
        server.level.m_7967_(new ItemEntity(server.level, 8, ground, 9, new ItemStack(Items.BREAD)));
        still(new EntityType<>("chicken", Chicken::new, 0.4f, 0.7f), 16, 8);
        ticks(20);
        assertTrue(flat(fox, 8, 8) > 4, "runs at the chicken without a stop at each think: " + flat(fox, 8, 8));
    }

    @Test
    void aggressivePostureInCombatDroppedWhenIdleAndOnDeath() {
        Zombie zombie = server.spawn(EntityType.ZOMBIE.create(server.level), 8, 0);
        server.console("");
        assertTrue(zombie.m_5912_());
        server.player.creative = true;
        server.console("");
        assertNull(zombie.m_5448_());
        assertFalse(zombie.m_5912_());

        server.player.creative = false;
        server.console("");
        assertTrue(zombie.m_5912_());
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
        assertTrue(ApexAIAPI.getBrain(brute).orElseThrow().lastLungeTick > 50, "closed in and lunged");
        assertTrue(server.player.m_21223_() < 1000, "and hit");
        brute.m_146870_();

        server.player.m_6034_(0, ground, 0);
        Piglin piglin = server.spawn(new EntityType<>("piglin", Piglin::new, 0.6f, 1.95f).create(server.level), 14, 0);
        boolean shot = false, recharged = false;
        for (int i = 0; i < 100; i++) { // the crossbow waits up to 40 ticks after charging before it shoots
            server.level.tick();
            recharged |= shot && piglin.isChargingCrossbow();
            shot |= server.level.entities().stream().anyMatch(e -> e instanceof Projectile p && p.m_19749_() == piglin);
        }
        assertTrue(flat(piglin, 0, 0) < 9 && shot && recharged, "walked into range, shot and charged again");
        piglin.m_146870_();

        for (Mob m : List.of(new EntityType<>("hoglin", Hoglin::new, 1.4f, 1.4f).create(server.level),
                new EntityType<>("zoglin", Zoglin::new, 1.4f, 1.4f).create(server.level))) {
            server.player.m_6034_(0, ground, 0);
            server.spawn(m, 9, 0);
            float hp = server.player.m_21223_();
            ticks(60);
            assertTrue(ApexAIAPI.getBrain(m).orElseThrow().lastLungeTick > 0 && server.player.m_21223_() < hp, m.m_6095_() + " charged and hit");
            m.m_146870_();
        }

        Blaze blaze = server.spawn(new EntityType<Blaze>("blaze", Blaze::new, 0.6f, 1.8f).fireImmune().create(server.level), 8, 0);
        blaze.m_6034_(8, ground + 5, 0); // a free slow fall would land it in 26 ticks
        ticks(30);
        assertTrue(blaze.m_20186_() > ground + 1.5, "the altitude steps keep it up: " + (blaze.m_20186_() - ground));
    }
}
