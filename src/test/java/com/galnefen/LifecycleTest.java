/*
 * Checks that mod state tied to a tag set, a level or a running server is dropped when the
 * matching Forge event is posted, and reads the effect through ApexAIAPI brains and profiles. One
 * test walks the three events in order across two example servers. For the server stop it also
 * finds the squad planner thread by name and waits for it to end.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.MobBrain;
import com.galnefen.core.MobClassifier;

import net.minecraft.server.ExampleServer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import org.junit.jupiter.api.Test;

/** Tag reload, level unload and server stop. */
class LifecycleTest {
    /**
     * Searches every live thread for the planner's name and returns null when none is found, which
     * is why the caller asserts non-null before joining it.
     */
    static Thread squadThread() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("GalneFen-SquadPlanner")).findFirst().orElse(null);
    }

    @Test
    void tagReloadLevelUnloadAndServerStopDropTheirState() throws InterruptedException {
        ExampleServer server = new ExampleServer(false);
        EntityType<Zombie> kind = new EntityType<>("zombie", Zombie::new, 0.6f, 1.95f);
        Zombie first = server.spawn(kind.create(server.level), 10, 0);
        MobBrain brain = ApexAIAPI.getBrain(first).orElseThrow();
        // Tagging the type does not affect the next spawn until the reload is posted, because the
        // type's classification stays cached until then.
        MobClassifier.EXCLUDED_TAG.add(kind);
        assertTrue(ApexAIAPI.getBrain(server.spawn(kind.create(server.level), 12, 0)).isPresent(), "cached profile");
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        Zombie tagged = server.spawn(kind.create(server.level), 14, 0);
        assertTrue(ApexAIAPI.getBrain(tagged).isEmpty());
        assertTrue(ApexAIAPI.getProfile(tagged).excluded);

        MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(server.level));
        assertTrue(brain.removed);
        assertTrue(ApexAIAPI.getBrain(first).isEmpty());

        ExampleServer other = new ExampleServer(false);
        Zombie member = other.spawn(EntityType.ZOMBIE.create(other.level), 10, 0);
        // Adds two more zombies at (11, 2) and (12, 4), so three zombies share the second level.
        for (int i = 1; i < 3; i++) other.spawn(EntityType.ZOMBIE.create(other.level), 10 + i, 2 * i);
        other.console("");
        other.console("");
        MobBrain squadMember = ApexAIAPI.getBrain(member).orElseThrow();
        Thread planner = squadThread();
        assertNotNull(planner, "a squad plan ran off-thread");
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        planner.join(2000); // the pool reports termination while its last thread is still exiting
        assertFalse(planner.isAlive());
        assertTrue(squadMember.removed);
        assertTrue(ApexAIAPI.getBrain(member).isEmpty());
    }
}
