/*
 * Tests how the mod decides when a watcher notices, hears and remembers the player, driven tick by
 * tick through an example server. Helpers spawn vindicator watchers with their stroll and
 * look-at-player goals removed, so any turn or walk comes from the mod. They also step the level,
 * read brains through ApexAIAPI, dress the player and post sound or visibility events straight
 * onto the Forge bus. The server and player fields are shared state: newWorld swaps both, and
 * sighting and hearers call it so repeated runs within one test start alike.
 */
package com.galnefen;

import static org.junit.jupiter.api.Assertions.*;

import com.galnefen.api.ApexAIAPI;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.goal.InvestigateGoal;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.ExampleServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.monster.Vindicator;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.VanillaGameEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import org.junit.jupiter.api.Test;

/**
 * Stealth and sight, awareness, hearing and memory, through the example server.
 * The watchers are vindicators: hostile, without night vision. Yaw 0 looks toward +z, 180 toward -z.
 */
class SensesTest {
    static final long NIGHT = 18000;
    ExampleServer server = new ExampleServer(false);
    ServerPlayer player = server.player;

    /**
     * Both fields are reassigned together so every helper that reads player acts on the new
     * server's player.
     */
    void newWorld() {
        server = new ExampleServer(false);
        player = server.player;
    }

    /** Spawns a watcher that stays where it is put and looks where it is turned: its idle stroll and glances are taken out. */
    Vindicator place(Vindicator v, double x, double z, float yaw) {
        v.m_146922_(yaw);
        v.f_20883_ = v.f_20885_ = yaw;
        server.spawn(v, x, z);
        v.f_21345_.m_148105_().removeIf(g -> g.m_26015_() instanceof RandomStrollGoal || g.m_26015_() instanceof LookAtPlayerGoal);
        return v;
    }

    Vindicator watcher(double x, double z, float yaw) {
        return place(EntityType.VINDICATOR.create(server.level), x, z, yaw);
    }

    MobBrain brain(Mob m) { return ApexAIAPI.getBrain(m).orElseThrow(); }

    void ticks(int n) { for (int i = 0; i < n; i++) server.level.tick(); }

    boolean investigating(Mob m) {
        return m.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof InvestigateGoal && g.m_7620_());
    }

    void wear(ArmorMaterials mat) {
        // All four armour slots get the same material, each with a new ArmorItem for its slot;
        // null puts ItemStack.f_41583_ in every slot.
        for (EquipmentSlot s : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD})
            player.m_8061_(s, mat == null ? ItemStack.f_41583_ : new ItemStack(new ArmorItem(mat.name(), mat, s, 2)));
    }

    /** The player dashes to (x, z), where the host posts the game event it makes there, and is back before the world ticks. */
    void makeSound(GameEvent ev, double x, double z, boolean byPlayer) {
        // The position is saved before the dash and restored after the post, so the event sits at
        // height 64 over (x, z) while the player is back in place before any tick; without a
        // player cause the event carries a null source.
        Vec3 back = player.m_20182_();
        player.m_6034_(x, 64, z);
        MinecraftForge.EVENT_BUS.post(new VanillaGameEvent(server.level, ev, player.m_20182_(), byPlayer ? player : null));
        player.m_6034_(back.f_82479_, back.f_82480_, back.f_82481_);
    }

    /** The visibility the player's target goal would measure for the watcher, one tick after the last change. */
    double visibility(Entity watcher) {
        // The tick comes first so the mod has seen the latest change; 1.0 is the starting modifier
        // handed to listeners, and what they leave in it is returned.
        ticks(1);
        LivingEvent.LivingVisibilityEvent ev = new LivingEvent.LivingVisibilityEvent(player, watcher, 1.0);
        MinecraftForge.EVENT_BUS.post(ev);
        return ev.getVisibilityModifier();
    }

    /** A fresh world; a watcher `dist` blocks from the player, facing it or turned away, after its first target scans. */
    MobBrain sighting(long dayTime, boolean sneaking, boolean behind, double dist) {
        newWorld();
        // Time and crouch get two ticks before the watcher exists, then eight more after it
        // spawns. At (0, dist), yaw 180 looks toward -z at the origin where the player stands, and
        // yaw 0 turns its back on it.
        server.level.setDayTime(dayTime);
        player.m_20260_(sneaking);
        ticks(2);
        Vindicator v = watcher(0, dist, behind ? 0 : 180);
        ticks(8);
        return brain(v);
    }

    @Test
    void sneakingBehindAtNightIsNoticedFromMuchCloserThanStandingInFrontByDay() {
        MobBrain day = sighting(1000, false, false, 24);
        assertSame(player, day.mob.m_5448_(), "seen 24 blocks off and taken at once");
        // The stand-in's own crouch factor (0.8) alone would still reach 25.6 blocks.
        assertEquals(-1, sighting(NIGHT, true, true, 8).awarenessTargetId, "not even noticed at 8 blocks");
        MobBrain close = sighting(NIGHT, true, true, 4);
        assertEquals(player.m_19879_(), close.awarenessTargetId, "noticed at 4 blocks");
    }

    @Test
    void visibilityFollowsTheLivePlayerState() {
        Vindicator w = watcher(0, 10, 180);
        w.setNoAi(true); // keeps facing the player
        // base is taken by day with the player standing, bare and still; the torch, roof and
        // armour are each undone after their reading, and thunder is read on top of rain so it is
        // compared with rain.
        double base = visibility(w);
        player.m_20260_(true);
        assertTrue(visibility(w) < base, "sneaking");
        player.m_20260_(false);
        server.level.setDayTime(NIGHT);
        double night = visibility(w);
        assertTrue(night < base, "night");
        server.level.m_46597_(new BlockPos(1, 64, 0), Blocks.TORCH.m_49966_());
        assertTrue(visibility(w) > night, "a torch placed beside the player");
        server.level.m_46597_(new BlockPos(1, 64, 0), Blocks.AIR.m_49966_());
        server.level.setDayTime(1000);
        server.level.m_46597_(new BlockPos(0, 68, 0), Blocks.STONE.m_49966_());
        assertTrue(visibility(w) < base, "a roof shuts out the daylight");
        server.level.m_46597_(new BlockPos(0, 68, 0), Blocks.AIR.m_49966_());
        server.level.setRaining(true);
        double rain = visibility(w);
        server.level.setThundering(true);
        assertTrue(rain < base && visibility(w) < rain, "rain, more so thunder");
        server.level.setRaining(false);
        wear(ArmorMaterials.IRON);
        assertTrue(visibility(w) > base, "plate broadens the silhouette");
        wear(ArmorMaterials.LEATHER);
        assertTrue(visibility(w) < base, "leather hides it");
        wear(null);
        // The same 0.2 call is made twice with a reading between, so the kept reading comes a tick
        // into the motion; sprinting then uses 0.3 and must read higher still.
        player.m_20334_(0.2, 0, 0);
        visibility(w);
        player.m_20334_(0.2, 0, 0);
        double walking = visibility(w);
        player.setSprinting(true);
        player.m_20334_(0.3, 0, 0);
        assertTrue(walking > base && visibility(w) > walking, "moving, more so sprinting");
    }

    @Test
    void awarenessBuildsOverRepeatedSightingsThenTheTargetIsTakenAndAlliesAlerted() {
        player.m_20260_(true); // no instant notice for a sneaking player beyond 3.5 blocks
        ticks(2);
        // The watcher at (0, -16) faces +z toward the player; the ally at (-10, -20) faces -z,
        // about 10.8 blocks from the watcher.
        Vindicator v = watcher(0, -16, 0);
        Vindicator ally = watcher(-10, -20, 180); // turned away: cannot see the player itself
        MobBrain b = brain(v);
        float last = 0;
        int rises = 0;
        boolean suspected = false;
        // Until a target is taken or game time reaches 80, a rise counts only when awareness grew
        // while no target was held. Two rises that stay below 1 show awareness built in steps
        // rather than jumping to full.
        while (v.m_5448_() == null && server.level.m_46467_() < 80) {
            assertNull(ally.m_5448_());
            ticks(1);
            if (v.m_5448_() == null && b.awareness > last) {
                rises++;
                last = b.awareness;
            }
            suspected |= b.investigateKind == MobBrain.INV_SUSPECT && investigating(v);
        }
        assertTrue(rises >= 2 && last < 1f, "target dropped while awareness rose: " + rises + " " + last);
        assertTrue(suspected, "it investigated the suspect");
        assertSame(player, v.m_5448_());
        assertEquals(1f, b.awareness);
        ticks(1);
        assertSame(player, ally.m_5448_(), "the ally was alerted");
    }

    @Test
    void awarenessIsInstantWhenHurtByThePlayerHoldingAGrudgeOrVeryClose() {
        player.m_20260_(true);
        ticks(2);
        // far and hurt stand 20 blocks off on either side and close 3 blocks off, all facing +z,
        // with the player sneaking.
        Vindicator far = watcher(20, 0, 0), hurt = watcher(-20, 0, 0), close = watcher(0, -3, 0);
        far.m_6710_(player); // the host's set-target, as a target goal calls it
        assertNull(far.m_5448_());
        // The bare call on far leaves no target and only lifts awareness into the open range (0,
        // 1).
        assertTrue(brain(far).awareness > 0 && brain(far).awareness < 1);

        hurt.m_6469_(new DamageSource(player), 1f);
        hurt.m_6710_(player);
        assertSame(player, hurt.m_5448_(), "hurt by the player");

        Vindicator grudging = EntityType.VINDICATOR.create(server.level);
        grudging.getPersistentData().putAll(hurt.getPersistentData());
        place(grudging, 0, 20, 0).m_6710_(player);
        assertSame(player, grudging.m_5448_(), "holding a grudge");

        close.m_6710_(player);
        assertSame(player, close.m_5448_(), "3 blocks away");
    }

    @Test
    void aStepIsHeardOnTheNextThinkThenWalkedToAndSearchedAround() {
        player.m_6034_(0, 64, 40); // beyond its follow range: out of its sight
        player.m_20260_(true);
        wear(ArmorMaterials.LEATHER);
        ticks(2);
        // With the player 40 blocks off, the watcher at (0, 5) can learn of it only from sounds;
        // the recorded total is the check, so an unheard step leaves it unchanged.
        Vindicator v = watcher(0, 5, 180);
        MobBrain b = brain(v);
        ticks(10);
        LevelAI ai = LevelAI.get(server.level);
        long sounds = ai.sounds.total();
        makeSound(GameEvent.f_157785_, 0, 0, true);
        assertEquals(sounds, ai.sounds.total(), "crouching steps in leather are silent");
        player.m_20260_(false);
        makeSound(GameEvent.f_157785_, 0, 0, true);
        assertEquals(sounds + 1, ai.sounds.total());
        ticks(18); // its next idle think
        assertEquals(MobBrain.INV_SOUND, b.investigateKind);
        Vec3 clue = b.investigatePos;
        assertTrue(clue.m_82554_(new Vec3(0, 64, 0)) < 1.0, "heard where the step was: " + clue);
        // The loop runs while a clue is held, up to game time 300. Once the watcher has come
        // within 2 blocks, it records each path destination other than the clue taken while
        // investigating. Vec3 compares by value, so the set counts distinct spots.
        double closest = 99;
        Set<Vec3> searchSpots = new HashSet<>();
        while (b.investigatePos != null && server.level.m_46467_() < 300) {
            ticks(1);
            closest = Math.min(closest, v.m_20182_().m_82554_(clue));
            Vec3 dest = v.m_21573_().destination();
            if (closest < 2 && dest != null && !dest.equals(clue) && investigating(v)) searchSpots.add(dest);
        }
        assertTrue(closest < 2, "walked to the sound");
        assertTrue(searchSpots.size() >= 2, "then searched spots around it: " + searchSpots);
        assertNull(b.investigatePos, "and gave up");
        assertNull(v.m_5448_());
    }

    /** '+' when a sound was added, then N and F for the watchers 4 and 7.5 blocks away that investigate it. */
    String hearers(GameEvent ev, boolean byPlayer, ArmorMaterials armour, boolean crouching) {
        // Each call starts a fresh world with the player 40 blocks off along -z. The sound is made
        // at the origin, 4 blocks from near at (0, 4) and 7.5 from far at (7.5, 0); a step
        // reaching only near returns "+N".
        newWorld();
        player.m_6034_(0, 64, -40); // beyond their follow range: they can only hear it
        player.m_20260_(crouching);
        wear(armour);
        ticks(2);
        Vindicator near = watcher(0, 4, 0), far = watcher(7.5, 0, 0);
        ticks(10);
        long sounds = LevelAI.get(server.level).sounds.total();
        makeSound(ev, 0, 0, byPlayer);
        ticks(20);
        return (LevelAI.get(server.level).sounds.total() > sounds ? "+" : "")
                + (brain(near).investigatePos != null ? "N" : "") + (brain(far).investigatePos != null ? "F" : "");
    }

    @Test
    void soundRangeFollowsEventKindArmourAndCrouching() {
        assertEquals("+N", hearers(GameEvent.f_157785_, true, null, false), "a bare step");
        assertEquals("+NF", hearers(GameEvent.f_157785_, true, ArmorMaterials.IRON, false), "plate rattles");
        assertEquals("+", hearers(GameEvent.f_157785_, true, ArmorMaterials.IRON, true), "crouching in plate: muffled");
        assertEquals("", hearers(GameEvent.f_157785_, true, ArmorMaterials.LEATHER, true), "crouching in leather: silent");
        assertEquals("+", hearers(GameEvent.f_157786_, true, null, false), "a quieter kind");
        assertEquals("+NF", hearers(GameEvent.f_157812_, false, null, false), "a loud kind, whatever the cause");
        assertEquals("", hearers(GameEvent.f_157785_, false, null, false), "other kinds need a player cause");
    }

    @Test
    void aTargetLostBehindAWallIsSearchedAtItsPredictedPosition() {
        // A stone wall three high at z = -2, from x 2 to 39, stands between the watcher at (0,
        // -10) and the player walking along +x from the origin.
        for (int x = 2; x < 40; x++)
            for (int y = 64; y < 67; y++) server.level.m_46597_(new BlockPos(x, y, -2), Blocks.STONE.m_49966_());
        ticks(2);
        Vindicator v = watcher(0, -10, 0);
        MobBrain b = brain(v);
        boolean chasedPrediction = false;
        int hiddenPlayerRepaths = 0;
        // Runs until the watcher starts an investigation or game time reaches 200.
        while (b.investigatePos == null && server.level.m_46467_() < 200) {
            player.m_20334_(0.2, 0, 0); // walks along +x, behind the wall
            boolean chasing = v.f_21345_.m_148105_().stream().anyMatch(g -> g.m_26015_() instanceof MeleeAttackGoal && g.m_7620_());
            ticks(1);
            Vec3 dest = v.m_21573_().destination();
            // Latches when, with the player still its target, the path destination matches the
            // intercept within 1e-6 and that intercept lies further along +x than the last
            // remembered x.
            chasedPrediction |= v.m_5448_() == player && b.interceptPos != null && dest != null
                    && dest.m_82554_(b.interceptPos) < 1e-6 && b.interceptPos.f_82479_ > b.memory.lastX;
            // Counts ticks where a melee goal already running headed for the player's exact
            // position while the player failed the watcher's sensing check; at most one is
            // allowed.
            if (chasing && dest != null && !v.m_21574_().m_148306_(player) && dest.m_82554_(player.m_20182_()) < 1e-6) hiddenPlayerRepaths++;
        }
        assertTrue(chasedPrediction, "while unseen it ran for where the player should be by now");
        assertTrue(hiddenPlayerRepaths <= 1, "its melee goal runs for where the hidden player truly is only as it restarts, not every few ticks: " + hiddenPlayerRepaths);
        assertNull(v.m_5448_(), "target dropped");
        assertEquals(MobBrain.INV_SEARCH, b.investigateKind);
        // ahead is how far along +x the search spot leads the last sighting; 0.5 to 10 blocks with
        // z unchanged within 1e-6 shows the spot is extrapolated along the player's walk.
        double ahead = b.investigatePos.f_82479_ - b.memory.lastX;
        assertTrue(ahead > 0.5 && ahead < 10, "searches ahead of the last sighting: " + ahead);
        assertEquals(b.memory.lastZ, b.investigatePos.f_82481_, 1e-6);
        ticks(1);
        assertTrue(investigating(v));
    }

    @Test
    void aHitLeavesAGrudgeThatOutlivesTheMobAndRetargetsThePlayerOnSight() {
        Vindicator hit = watcher(0, -6, 0);
        hit.m_6469_(new DamageSource(player), 1f);
        assertTrue(hit.getPersistentData().toString().contains(player.m_20148_().toString()));
        hit.m_146870_(); // unloaded with its saved data
        server.level.setDayTime(NIGHT);
        player.m_20260_(true);
        ticks(2);
        Vindicator again = EntityType.VINDICATOR.create(server.level);
        again.getPersistentData().putAll(hit.getPersistentData()); // loaded again from that data
        place(again, 0, 12, 0);
        assertEquals(player.m_20148_(), brain(again).memory.grudge);
        // Same view of the sneaking player in the dark, no grudge, and beyond alert range.
        Vindicator plain = watcher(0, -12, 180);
        // Both watchers stand 12 blocks from the player and both are turned away (yaw 0 at z 12,
        // yaw 180 at z -12), so after 20 ticks only the grudge separates them.
        ticks(20);
        assertSame(player, again.m_5448_());
        assertNull(plain.m_5448_());
    }
}
