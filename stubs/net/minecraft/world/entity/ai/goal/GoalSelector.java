// Stand-in for the host (Minecraft/Forge): GoalSelector, runs wrapped goals by priority with flag locks and disabled flags.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> goals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> locks = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabled = EnumSet.noneOf(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) { goals.add(new WrappedGoal(priority, goal)); }
    public Set<WrappedGoal> m_148105_() { return goals; }
    public void m_25355_(Goal.Flag flag) { disabled.add(flag); }
    public void m_25374_(Goal.Flag flag) { disabled.remove(flag); }
    public void m_25360_(Goal.Flag flag, boolean enabled) { if (enabled) m_25374_(flag); else m_25355_(flag); }
    public Set<Goal.Flag> disabledFlags() { return EnumSet.copyOf(disabled); }

    private boolean blocked(WrappedGoal g) {
        for (Goal.Flag f : g.m_7684_()) if (disabled.contains(f)) return true;
        return false;
    }

    public void tick() {
        List<WrappedGoal> all = new ArrayList<>(goals);
        for (WrappedGoal g : all)
            if (g.m_7620_() && (!goals.contains(g) || blocked(g) || !g.m_8045_())) g.m_8041_();
        locks.values().removeIf(g -> !g.m_7620_() || !goals.contains(g));
        // Minecraft does not sort: it walks goals in insertion order, so a later-added goal of
        // better priority can start and displace a worse one in the same tick, whereas here the
        // better one starts first.
        all.sort(Comparator.comparingInt(WrappedGoal::m_26012_));
        for (WrappedGoal g : all) {
            if (g.m_7620_() || !goals.contains(g) || blocked(g)) continue;
            boolean free = true;
            for (Goal.Flag f : g.m_7684_()) {
                WrappedGoal holder = locks.get(f);
                if (holder != null && holder.m_7620_() && !holder.canBeReplacedBy(g)) { free = false; break; }
            }
            if (!free || !g.m_8036_()) continue;
            for (Goal.Flag f : g.m_7684_()) {
                WrappedGoal holder = locks.put(f, g);
                if (holder != null) holder.m_8041_();
            }
            g.m_8056_();
        }
        for (WrappedGoal g : new ArrayList<>(goals)) if (g.m_7620_()) g.m_8037_();
    }
}
