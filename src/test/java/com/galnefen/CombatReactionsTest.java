/*
 * Drives hurt, death and removal through the example server and checks the mod's reactions. A hurt
 * records the attacker's id, threat and a persistent grudge, and alerts a nearby ally, a spider
 * packmate and village golems. A death puts back the held item, clears aggression and the attack
 * token, and sets a morale break on the rest of the squad. Removal drops the brain and undoes its
 * changes to hands, goal flags and navigation. The brain helper fails the test when a mob has no
 * brain.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.config.Cfg;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.squad.Squad;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ExampleServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import org.junit.jupiter.api.Test;

/** Hurt, death and leave reactions, through the example server. */
class CombatReactionsTest {
    final ExampleServer server = new ExampleServer(false);

    /**
     * orElseThrow fails the test right away for an unmanaged mob rather than returning null.
     */
    MobBrain brain(Mob mob) { return ApexAIAPI.getBrain(mob).orElseThrow(); }

    @Test
    void hurtMarksTheAttackerAlertsAlliesSpiderPackAndVillageGolems() {
        // The groups sit far apart, zombies near x 22 to 26, spiders at x -40 and -46, villager
        // and golems at z 40, so each alert reaches only its own group.
        Zombie victim = server.spawn(EntityType.ZOMBIE.create(server.level), 22, 0);
        Zombie ally = server.spawn(EntityType.ZOMBIE.create(server.level), 26, 0);
        Spider spider = server.spawn(EntityType.SPIDER.create(server.level), -40, 0);
        Spider packmate = server.spawn(EntityType.SPIDER.create(server.level), -46, 0);
        Villager villager = server.spawn(EntityType.VILLAGER.create(server.level), 0, 40);
        IronGolem golem = server.spawn(EntityType.IRON_GOLEM.create(server.level), 10, 40);
        IronGolem built = server.spawn(EntityType.IRON_GOLEM.create(server.level), -10, 40);
        // One golem is marked player-built so its threat toward players can be checked against the
        // plain golem.
        built.setPlayerCreated(true);
        server.level.tick(); // the spatial grid is built on the first tick

        // A 4-point hit from the player: the victim records the player's id for bypassing
        // awareness, a threat of 4, and the player's UUID under the persistent key
        // galnefen.grudge.
        victim.m_6469_(new DamageSource(server.player), 4f);
        MobBrain b = brain(victim);
        assertEquals(server.player.m_19879_(), b.bypassAwarenessId);
        assertEquals(4f, b.memory.threatOf(server.player.m_19879_()));
        assertEquals(server.player.m_20148_(), victim.getPersistentData().m_128342_("galnefen.grudge"));
        assertEquals(server.player.m_19879_(), brain(ally).pendingTargetId, "ally alerted");
        assertTrue(server.console("instincts stats").messages().get(3).endsWith("Alerts: 1"));

        spider.m_6469_(new DamageSource(server.player), 2f);
        // The packmate 6 blocks from the hurt spider takes the player as its target at once.
        assertSame(server.player, packmate.m_5448_());

        villager.m_6469_(new DamageSource(server.player), 1f);
        // A 1-point hit on the villager shows up as a threat of 2 in the plain golem's memory and
        // 0 in the player-built one.
        assertEquals(2f, brain(golem).memory.threatOf(server.player.m_19879_()));
        assertEquals(0f, brain(built).memory.threatOf(server.player.m_19879_()), "player-built golem spares players");
        // Three more hits, four in all; the player is then moved to (0, 32), about 12.8 blocks
        // from each golem at (10, 40) and (-10, 40).
        for (int i = 0; i < 3; i++) villager.m_6469_(new DamageSource(server.player), 1f);
        server.player.m_6034_(0, server.level.groundY(), 32); // near both golems
        server.level.tick();
        assertSame(server.player, golem.m_5448_(), "several hits turn the golem on the player");
        assertNull(built.m_5448_());
    }

    @Test
    void deathRestoresHandsPostureAndTokenAndBreaksTheSquadsMorale() {
        // Squads are kept synchronous for this test, so the squad check further down can read the
        // squad right after the ticks.
        Cfg.asyncSquads = false;
        // Night and hard difficulty, with a player health of 10000 so forty ticks of attacks
        // cannot kill it.
        server.level.setDayTime(18000);
        server.level.setDifficulty(Difficulty.HARD);
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(10000);
        List<Vindicator> gang = List.of(server.spawn(EntityType.VINDICATOR.create(server.level), 6, 0),
                server.spawn(EntityType.VINDICATOR.create(server.level), 6, 3), server.spawn(EntityType.VINDICATOR.create(server.level), 6, -3));
        Skeleton skeleton = server.spawn(EntityType.SKELETON.create(server.level), 0, 2);
        // The skeleton 2 blocks from the player carries a sword in its offhand; after forty ticks
        // close by it must hold the sword in its main hand.
        skeleton.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SWORD));
        for (int i = 0; i < 40; i++) server.level.tick();
        assertSame(Items.IRON_SWORD, skeleton.m_21205_().m_41720_(), "swapped to the sword up close");
        Squad squad = brain(gang.get(0)).squad;
        assertEquals(3, squad.size());

        List<String> atDeath = new ArrayList<>();
        MinecraftForge.EVENT_BUS.addListener((LivingDeathEvent e) -> { // a later, normal-priority handler
            if (e.getEntity() instanceof Mob m && m.m_9236_() == server.level)
                atDeath.add(m.m_21205_().m_41720_() + " aggressive=" + m.m_5912_() + " token=" + brain(m).hasToken);
        });
        // The token count for the player, taken before the death, so the release can be measured
        // against it.
        int holders = brain(skeleton).ai.tokens.holders(server.player.m_19879_());
        assertTrue(brain(skeleton).hasToken && skeleton.m_5912_());
        // A 100-point hit kills the skeleton; the normal-priority listener already sees the bow
        // back, aggression off and no token, so those are reset before such listeners run.
        skeleton.m_6469_(new DamageSource(server.player), 100);
        assertEquals(List.of("minecraft:bow aggressive=false token=false"), atDeath);
        // Read through a vindicator's brain, which must see the same count, one fewer than before.
        assertEquals(holders - 1, brain(gang.get(0)).ai.tokens.holders(server.player.m_19879_()));

        // The clock is read before the leader dies; every other member must get a morale break
        // ending 120 ticks later, for example 620 if the clock read 500.
        long now = server.level.m_46467_();
        squad.leader.mob.m_6469_(new DamageSource(server.player), 100);
        for (MobBrain member : squad.members)
            if (member != squad.leader) assertEquals(now + 120, member.moraleBreakUntil);
    }

    @Test
    void leavingDropsTheBrainReleasesItsTokenAndRestoresHandsFlagsAndNavigation() {
        server.level.setDayTime(18000);
        // Health raised to 10000, as in the death test, so the player survives the mobs around it.
        server.player.m_21051_(Attributes.MAX_HEALTH).m_22100_(10000);
        Skeleton near = server.spawn(EntityType.SKELETON.create(server.level), 0, 2);
        near.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.IRON_SWORD));
        // The zombies at 55 and 100 blocks give one mob with a far path multiplier and one that
        // goes dormant.
        Zombie far = server.spawn(EntityType.ZOMBIE.create(server.level), 55, 0);
        Zombie remote = server.spawn(EntityType.ZOMBIE.create(server.level), 100, 0);
        // An empty console command, used here in place of explicit ticks, advances the server
        // before the checks.
        server.console("");
        LevelAI ai = brain(near).ai;
        assertEquals(1, ai.tokens.holders(server.player.m_19879_()));
        assertSame(Items.IRON_SWORD, near.m_21205_().m_41720_());
        assertTrue(brain(remote).dormant);
        for (int i = 0; i < 40 && remote.f_21345_.disabledFlags().isEmpty(); i++) server.level.tick(); // past its short open phase
        assertFalse(remote.f_21345_.disabledFlags().isEmpty());
        // The far zombie's navigation uses the configured far multiplier; after removal it must
        // read 1 again.
        assertEquals(Cfg.farPathNodeMult, far.m_21573_().nodeMultiplier());

        // All three are removed; each brain must be gone, the token count back to 0, the bow back
        // in hand and both goal selectors without disabled flags.
        near.m_146870_();
        far.m_146870_();
        remote.m_146870_();
        assertTrue(ApexAIAPI.getBrain(near).isEmpty() && ApexAIAPI.getBrain(far).isEmpty() && ApexAIAPI.getBrain(remote).isEmpty());
        assertEquals(0, ai.tokens.holders(server.player.m_19879_()));
        assertSame(Items.BOW, near.m_21205_().m_41720_());
        assertTrue(remote.f_21345_.disabledFlags().isEmpty() && remote.f_21346_.disabledFlags().isEmpty());
        assertEquals(1f, far.m_21573_().nodeMultiplier());
    }
}
