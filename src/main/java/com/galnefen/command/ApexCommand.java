/*
 * Registers three command roots that share one operator-only subtree and print AI telemetry for
 * the executing source's level. Each handler fetches that level's LevelAI via LevelAI.get and
 * reads its brains, counters, squads, grid, sound and danger fields and scheduler timings. It
 * formats them into chat lines sent only to the caller, because the broadcast flag is false.
 * Handlers return 1 on success, and inspect returns 0 when it finds no managed mob.
 */
package com.galnefen.command;

import com.galnefen.config.Cfg;
import com.galnefen.core.LevelAI;
import com.galnefen.core.LodTier;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Tactic;
import com.galnefen.core.ThinkScheduler;
import com.mojang.brigadier.CommandDispatcher;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /instincts|/trueinstincts|/galnefen [stats|inspect|config|resetpeak]} — live telemetry.
 *
 * <p>Ops can view per-subsystem cost, inspect the nearest managed mob's state, show the
 * configuration, and reset the scheduler's peak timer.</p>
 */
public final class ApexCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        registerRoot(dispatcher, "instincts");
        registerRoot(dispatcher, "trueinstincts");
        registerRoot(dispatcher, "galnefen");
    }

    /**
     * Permission level 2 on the root gates every subcommand, since the children are reachable only
     * through it; running the bare root falls through to stats.
     */
    private static void registerRoot(CommandDispatcher<CommandSourceStack> dispatcher, String literal) {
        dispatcher.register(Commands.m_82127_(literal)
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> stats(ctx.getSource())) // default = stats
                .then(Commands.m_82127_("stats").executes(ctx -> stats(ctx.getSource())))
                .then(Commands.m_82127_("inspect").executes(ctx -> inspect(ctx.getSource())))
                .then(Commands.m_82127_("config").executes(ctx -> showConfig(ctx.getSource())))
                .then(Commands.m_82127_("resetpeak").executes(ctx -> resetPeak(ctx.getSource())))
        );
    }

    private static int stats(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        LevelAI ai = LevelAI.get(level);
        ThinkScheduler sch = ai.scheduler;
        int hostileCount = 0;
        int neutralCount = 0;
        int passiveCount = 0;
        // Each brain is counted once: hostile wins over neutral, and a brain that is neither is
        // passive, so the three counts sum to brains.size().
        for (MobBrain b : ai.brains.values()) {
            if (b.profile.hostile) hostileCount++;
            else if (b.profile.neutral) neutralCount++;
            else passiveCount++;
        }

        final String header = ChatFormatting.GOLD + "=== True Instincts v1.0.0 [" 
                + level.m_46472_().m_135782_() + "] ===";
        // The sleeping figure is read from dormantList, separately from the DORMANT tier count
        // that countByLod returns.
        final String mobs = String.format(
                "Managed: %d (hostile=%d, neutral=%d, passive=%d | ACTIVE=%d, NEAR=%d, FAR=%d, DORMANT=%d | sleeping=%d)",
                ai.brains.size(), hostileCount, neutralCount, passiveCount,
                ai.countByLod(LodTier.ACTIVE), ai.countByLod(LodTier.NEAR),
                ai.countByLod(LodTier.FAR), ai.countByLod(LodTier.DORMANT),
                ai.dormantList.size());
        final String tactics = String.format(
                "Tactics: IDLE=%d ENGAGE=%d HOLD=%d FLANK=%d RETREAT=%d KITE=%d REPOS=%d",
                ai.countByTactic(Tactic.IDLE), ai.countByTactic(Tactic.ENGAGE), ai.countByTactic(Tactic.HOLD),
                ai.countByTactic(Tactic.FLANK), ai.countByTactic(Tactic.RETREAT), ai.countByTactic(Tactic.KITE),
                ai.countByTactic(Tactic.REPOSITION));
        // Nanosecond timings are divided by 1000 to print microseconds; for example, a
        // lastPlanNanos of 2500 prints apply=2.5us.
        final String groups = String.format(
                "Squads: %d (apply=%.1fus) | GridCells: %d | Sounds: %d | Dangers: %d | Dodges: %d | Alerts: %d",
                ai.squads.squads().size(), ai.squads.lastPlanNanos / 1000.0, ai.grid.cellCount(),
                ai.sounds.size(), ai.dangers.size(), ai.projectiles.dodges, ai.alertsSent);
        // Averages use floating division to keep one decimal, while last, peak and budget use
        // integer division by 1000L and truncate, so 1999 ns prints as 1us.
        final String perf = String.format(
                "Scheduler: avg=%.1fus (%.1f thinks/t) | last=%dus (%d thinks, %d deferred) | peak=%dus | budget=%dus",
                sch.avgNanos / 1000.0, sch.avgThinks, sch.lastNanos / 1000L, sch.lastThinks,
                sch.lastDeferred, sch.peakNanos / 1000L, Cfg.thinkBudgetNanos / 1000L);
        src.m_288197_(() -> Component.m_237113_(header), false);
        src.m_288197_(() -> Component.m_237113_(mobs), false);
        src.m_288197_(() -> Component.m_237113_(tactics), false);
        src.m_288197_(() -> Component.m_237113_(groups), false);
        src.m_288197_(() -> Component.m_237113_(perf), false);
        return 1;
    }

    private static int inspect(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        LevelAI ai = LevelAI.get(level);
        Vec3 pos = src.m_81371_();
        // Find the closest managed mob in a 32-block box centred on the source.
        List<Mob> nearby = level.m_6443_(Mob.class,
                AABB.m_165882_(pos, 32.0, 32.0, 32.0), m -> ai.getBrain(m) != null);
        // The search box above is 32 blocks across, so it reaches 16 blocks each way from the
        // source, matching this message; its filter keeps only mobs that have a brain.
        if (nearby.isEmpty()) {
            src.m_81352_(Component.m_237113_("No managed mob within 16 blocks."));
            return 0;
        }
        // Sorting by squared distance gives the same order as true distance without square roots.
        nearby.sort(Comparator.comparingDouble(m -> m.m_20238_(pos)));
        Mob nearest = nearby.get(0);
        MobBrain b = ai.getBrain(nearest);
        long now = level.m_46467_();
        // b and now are captured by the message supplier, which is why they are held in locals
        // first.
        src.m_288197_(() -> Component.m_237113_(ChatFormatting.AQUA + b.describe(now)), false);
        return 1;
    }

    private static int showConfig(CommandSourceStack src) {
        // Each line goes out as its own chat message, in the order Cfg.describe returns them.
        for (String line : Cfg.describe()) src.m_288197_(() -> Component.m_237113_(line), false);
        return 1;
    }

    private static int resetPeak(CommandSourceStack src) {
        // Only the scheduler of the source's own level is reset; schedulers of other levels keep
        // their peaks.
        LevelAI.get(src.m_81372_()).scheduler.resetPeak();
        src.m_288197_(() -> Component.m_237113_("Peak scheduler timer reset."), false);
        return 1;
    }

    private ApexCommand() {}
}
