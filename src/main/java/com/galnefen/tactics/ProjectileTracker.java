/*
 * Keeps a capped list of in-flight projectiles and, on each tick() call, finds mobs near each
 * shot's straight-line path a few ticks ahead, giving each mob one roll per projectile to
 * sidestep. track() registers shots, tick() prunes stale ones and queries the LevelAI spatial grid
 * around each remaining shot, and tryDodge() applies state gates, an awareness check, a random
 * roll and a sideways impulse.
 */
package com.galnefen.tactics;

import com.galnefen.config.Cfg;
import com.galnefen.core.AIUtil;
import com.galnefen.core.LevelAI;
import com.galnefen.core.MobBrain;
import com.galnefen.core.Movement;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

/**
 * Reactive dodging: watch tracked projectiles and let mobs in their path sidestep.
 *
 * Trajectory test is closest-point-of-approach: if a tracked shot will pass within
 * a mob's hit radius a few ticks ahead, that mob rolls once for a side-step impulse.
 */
public final class ProjectileTracker {

    /**
     * Shots arriving while 64 are already tracked are dropped, not queued.
     */
    private static final int MAX_TRACKED = 64;
    private static final int LOOKAHEAD = 8;

    private static final class Tracked {
        final Projectile p;
        final long added;
        /**
         * Ids of mobs already rolled for this shot; filled before tryDodge runs, so a failed gate
         * or roll still uses up that mob's one chance.
         */
        final IntOpenHashSet rolled = new IntOpenHashSet(4);

        Tracked(Projectile p, long added) { this.p = p; this.added = added; }
    }

    private final ArrayList<Tracked> tracked = new ArrayList<>();
    /**
     * Reused scratch list for grid query results, cleared after each projectile.
     */
    private final ArrayList<MobBrain> tmp = new ArrayList<>();
    public long dodges;

    public void track(Projectile p, long now) {
        if (tracked.size() < MAX_TRACKED) tracked.add(new Tracked(p, now));
    }

    public int size() { return tracked.size(); }

    public void tick(LevelAI ai, long now) {
        if (tracked.isEmpty()) return;
        if (!Cfg.dodge) { tracked.clear(); return; }
        // Iterating backward makes the swap-removal safe: the element moved into slot i comes from
        // the end, which was already processed.
        for (int i = tracked.size() - 1; i >= 0; i--) {
            Tracked t = tracked.get(i);
            Projectile p = t.p;
            Vec3 v = p.m_20184_();
            double sp2 = v.m_82556_();
            // Shots are dropped once removed, older than 60 ticks, or slower than 0.2 blocks per
            // tick (squared speed below 0.04).
            if (p.m_213877_() || now - t.added > 60 || sp2 < 0.04) {
                tracked.set(i, tracked.get(tracked.size() - 1));
                tracked.remove(tracked.size() - 1);
                continue;
            }
            Vec3 a = p.m_20182_();
            double speed = Math.sqrt(sp2);
            double halfLook = LOOKAHEAD * 0.5;
            // Search sphere centred where the shot would be after half the lookahead (4 ticks),
            // with a radius covering that half-path plus a 2.5 block margin.
            ai.grid.query(a.f_82479_ + v.f_82479_ * halfLook, a.f_82480_ + v.f_82480_ * halfLook, a.f_82481_ + v.f_82481_ * halfLook,
                          speed * halfLook + 2.5, tmp);
            for (int k = 0, n = tmp.size(); k < n; k++) {
                MobBrain b = tmp.get(k);
                if (t.rolled.contains(b.id)) continue;
                Mob mob = b.mob;
                double cx = mob.m_20185_() - a.f_82479_;
                double cy = mob.m_20186_() + mob.m_20206_() * 0.5 - a.f_82480_;
                double cz = mob.m_20189_() - a.f_82481_;
                // s is the tick, along the straight velocity line, at which the shot is closest to
                // the mob's mid-height; gravity and drag are ignored, and under 1.5 ticks is too
                // late to react.
                double s = (cx * v.f_82479_ + cy * v.f_82480_ + cz * v.f_82481_) / sp2;
                if (s < 1.5 || s > LOOKAHEAD) continue;
                double ex = cx - v.f_82479_ * s, ey = cy - v.f_82480_ * s, ez = cz - v.f_82481_ * s;
                double hitR = mob.m_20205_() * 0.5 + 0.6;
                // Vertical miss counts at half weight, so for a mob of width 0.6 (hitR 0.9) the
                // shot counts within 0.9 horizontally but about 1.27 vertically.
                if (ex * ex + ey * ey * 0.5 + ez * ez > hitR * hitR) continue;
                t.rolled.add(b.id);
                tryDodge(b, p, v, now);
            }
            tmp.clear();
        }
    }

    private void tryDodge(MobBrain b, Projectile p, Vec3 v, long now) {
        Mob mob = b.mob;
        if (b.profile.agility <= 0f || now < b.dodgeCooldownUntil || !mob.m_20096_() || mob.m_20159_() || b.dormant) return;
        // never dodge mid-cast / mid-charge
        if (mob instanceof SpellcasterIllager s && s.m_33736_()) return;
        if (mob instanceof Ravager r && (r.m_33364_() > 0 || r.m_33366_() > 0)) return;
        if (mob instanceof Witch w && w.m_6117_()) return;
        if (mob instanceof Guardian g && g.m_32855_()) return;

        // mobs unaware of the shooter only react to projectiles they are facing
        Entity owner = p.m_19749_();
        // Aware means the mob targets the shooter, or its awareness target is the shooter with
        // awareness above 0.6; ownerless shots always need the facing check.
        boolean aware = owner != null && (mob.m_5448_() == owner || b.awarenessTargetId == owner.m_19879_() && b.awareness > 0.6f);
        if (!aware && AIUtil.facing(mob, p) < 0.6) return;

        double chance = Cfg.dodgeChance * b.profile.agility * AIUtil.difficulty(mob.m_9236_());
        // Example: dodgeChance 0.5, agility 0.8 and a difficulty factor of 1.0 give a 40% chance.
        if (mob.m_217043_().m_188500_() >= chance) return;

        // perpendicular to projectile velocity, random side, fall back to the other side if unsafe
        double len = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        if (len < 1.0e-3) return;
        // (-vz, vx)/len is the horizontal unit vector perpendicular to the shot; a near-vertical
        // shot returned above because no side is defined.
        double px = -v.f_82481_ / len, pz = v.f_82479_ / len;
        if (mob.m_217043_().m_188499_()) { px = -px; pz = -pz; }
        if (!Movement.safeStep(mob, px, pz)) {
            px = -px; pz = -pz;
            if (!Movement.safeStep(mob, px, pz)) return;
        }
        // Checked only after every gate and the side search pass; if refused, no impulse or
        // cooldown is applied.
        if (!b.tryClaimImpulse(now)) return;
        Movement.impulse(mob, px * 0.55, 0.24, pz * 0.55);
        // Cooldown is 30 ticks when the level's difficulty value is 3 or more, else 45; dodges
        // counts only impulses actually applied.
        b.dodgeCooldownUntil = now + (mob.m_9236_().m_46791_().m_19028_() >= 3 ? 30 : 45);
        dodges++;
    }
}
