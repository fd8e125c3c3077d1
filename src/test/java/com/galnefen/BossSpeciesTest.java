/*
 * Loads the mod once for the class with a config whose entity blacklist is empty, then checks that
 * boss mobs get combat behaviour. A giant must get a melee goal, reach and hit the player and
 * leave the floor. A warden must be managed and surge back after a hit, and a wither must climb
 * above the player. Each test has its own level with a player at the origin. The spawn helper sets
 * an entity at ground height and adds it to that level.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bosses: the mod loaded with a config whose blacklist no longer holds the warden. */
class BossSpeciesTest {
    /**
     * Declared before player, since the player's initializer calls spawn, which reads this level.
     */
    final ServerLevel level = new ServerLevel();
    final ServerPlayer player = spawn(new ServerPlayer(level, "Player"), 0, 0);

    @BeforeAll
    static void loadModWithEmptyBlacklist(@TempDir Path dir) throws Exception {
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(GalneFen.MOD_ID);
        new GalneFen(context);
        // An empty blacklist replaces the default one, which per the class comment holds the
        // warden.
        Files.writeString(dir.resolve("trueinstincts-common.toml"), "[general]\nentityBlacklist = []\n");
        context.loadConfigs(dir);
    }

    <T extends Entity> T spawn(T e, double x, double z) {
        e.m_6034_(x, level.groundY(), z);
        level.m_7967_(e);
        return e;
    }

    @Test
    void giantGetsCombatGoalsAndStomps() {
        Giant giant = spawn(EntityType.GIANT.create(level), 14, 0);
        assertTrue(giant.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26015_() instanceof MeleeAttackGoal));
        // Tracks the greatest height above ground over 80 ticks; on the flat floor it stays 0
        // unless the giant leaves the ground.
        double rise = 0;
        for (int i = 0; i < 80; i++) {
            level.tick();
            rise = Math.max(rise, giant.m_20186_() - level.groundY());
        }
        assertSame(player, giant.m_5448_());
        assertTrue(player.m_21223_() < player.m_21233_(), "it reached and hit the player");
        assertTrue(rise > 0.1, "a stomp leap off the flat floor");
    }

    @Test
    void wardenSurgesAtATargetInDarkness() {
        Warden warden = spawn(EntityType.WARDEN.create(level), 8, 0);
        level.tick();
        assertTrue(ApexAIAPI.getBrain(warden).isPresent(), "managed once off the blacklist");
        warden.m_6469_(new DamageSource(player), 1f); // angers it: the player becomes its attack target
        // The warden starts at x 8 with the player at the origin, so the hit pushes it toward
        // larger x; a final x more than one block short of the farthest shows it came back.
        double farthest = 0, last = 0;
        for (int i = 0; i < 40; i++) {
            level.tick();
            last = warden.m_20185_();
            farthest = Math.max(farthest, last);
        }
        assertTrue(last < farthest - 1, "surged back toward the player after the knock-back");
    }

    @Test
    void witherClimbsOnItsOrbitalStrafe() {
        // A wither type is built inline with width 0.9 and height 3.5, the same way
        // ExampleServerTest builds it.
        WitherBoss wither = spawn(new EntityType<>("wither", WitherBoss::new, 0.9f, 3.5f).create(level), 12, 0);
        for (int i = 0; i < 120; i++) level.tick();
        double above = wither.m_20186_() - player.m_20186_();
        // After 120 ticks the wither must sit between 6 and 12 blocks above the player, not just
        // off the ground.
        assertTrue(above > 6 && above < 12, "climbed to its strafing height: " + above);
    }
}
