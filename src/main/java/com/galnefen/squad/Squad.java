/*
 * Holds one squad (id, faction, leader brain, formation tick, member list) and answers queries
 * over its members. Every query skips members flagged removed; centroid and the style checks also
 * skip members whose mob's m_6084_ is false.
 */
package com.galnefen.squad;

import com.galnefen.core.CombatStyle;
import com.galnefen.core.Faction;
import com.galnefen.core.MobBrain;

import java.util.ArrayList;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A group of 2+ nearby mobs of the same {@link Faction}. One member is the {@code leader}.
 */
public final class Squad {
    public final int id;
    public final Faction faction;
    public final MobBrain leader;
    /**
     * The constructor adds no one, so the list starts empty and callers fill it.
     */
    public final ArrayList<MobBrain> members = new ArrayList<>();
    public final long formedTick;

    public Squad(int id, Faction faction, MobBrain leader, long formedTick) {
        this.id = id;
        this.faction = faction;
        this.leader = leader;
        this.formedTick = formedTick;
    }

    public int size() { return members.size(); }

    public boolean leaderAlive() {
        // A null leader gives false rather than throwing.
        return leader != null && !leader.removed && leader.mob.m_6084_();
    }

    /** Average position of live members, or null if none is alive. */
    public Vec3 centroid() {
        double x = 0, y = 0, z = 0;
        int n = 0;
        for (MobBrain b : members) {
            if (b.removed || !b.mob.m_6084_()) continue;
            x += b.mob.m_20185_(); y += b.mob.m_20186_(); z += b.mob.m_20189_(); n++;
        }
        // Two live members at x 0 and 4 give x 2; with no live member it returns null instead of
        // dividing by zero.
        return n == 0 ? null : new Vec3(x / n, y / n, z / n);
    }

    /**
     * Counts non-removed members whose m_5448_ entity has m_19879_ equal to targetId, without the
     * m_6084_ check; a null m_5448_ is not counted.
     */
    public int engagedOn(int targetId) {
        int n = 0;
        for (MobBrain b : members) {
            if (b.removed) continue;
            LivingEntity t = b.mob.m_5448_();
            if (t != null && t.m_19879_() == targetId) n++;
        }
        return n;
    }

    /** Whether any live member fights at range. */
    public boolean hasRangedMember() {
        int n = members.size();
        for (int i = 0; i < n; i++) {
            MobBrain b = members.get(i);
            if (!b.removed && b.style == CombatStyle.RANGED && b.mob.m_6084_()) return true;
        }
        return false;
    }

    public boolean hasMeleeMember() {
        int n = members.size();
        for (int i = 0; i < n; i++) {
            MobBrain b = members.get(i);
            if (!b.removed && b.style == CombatStyle.MELEE && b.mob.m_6084_()) return true;
        }
        return false;
    }
}
