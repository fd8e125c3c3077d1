// Stand-in for the host (Minecraft/Forge): a world: entity list and id map, clock, weather, difficulty, rules,
// a block map over a flat floor, light, box queries, block ray clip and the tick loop.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements BlockGetter {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final List<Entity> entities = new ArrayList<>();
    private final Int2ObjectMap<Entity> byId = new Int2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final ResourceKey<Level> dimension;
    private final GameRules rules = new GameRules();
    private final int groundY;
    private int topY;
    private long gameTime, dayTime;
    private boolean raining, thundering;
    private Difficulty difficulty = Difficulty.NORMAL;

    /** Solid floor below groundY, air above. */
    protected Level(ResourceLocation dimension, int groundY) {
        this.dimension = new ResourceKey<>(new ResourceLocation("minecraft", "dimension"), dimension);
        this.groundY = groundY;
        this.topY = groundY;
    }

    // --- clock, weather, difficulty, rules ---
    public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    public void setDayTime(long t) { dayTime = t; }
    public boolean m_46471_() { return raining; }
    public boolean m_46470_() { return thundering; }
    public void setRaining(boolean v) { raining = v; if (!v) thundering = false; }
    public void setThundering(boolean v) { thundering = v; if (v) raining = true; }
    public Difficulty m_46791_() { return difficulty; }
    public void setDifficulty(Difficulty d) { difficulty = d; }
    public GameRules m_46469_() { return rules; }
    public ResourceKey<Level> m_46472_() { return dimension; }

    /** Day from 0 to 12999 of each 24000-tick day. */
    public boolean m_46461_() { return dayTime % 24000 < 13000; }

    // --- blocks ---
    public int groundY() { return groundY; }

    @Override public BlockState m_8055_(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : (pos.m_123342_() < groundY ? Blocks.STONE : Blocks.AIR).m_49966_();
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        blocks.put(pos.asLong(), state);
        topY = Math.max(topY, pos.m_123342_() + 1);
        return true;
    }

    /** Open to the sky: nothing but air or fluid above, and above the floor. */
    public boolean m_45527_(BlockPos pos) {
        // Fluids never block the sky here; the host's surface height counts any non-air block,
        // water included.
        if (pos.m_123342_() < groundY) return false;
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        for (int y = pos.m_123342_() + 1; y < topY; y++) {
            BlockState s = m_8055_(c.m_122178_(pos.m_123341_(), y, pos.m_123343_()));
            if (!s.m_60795_() && s.fluid().m_76178_()) return false;
        }
        return true;
    }

    public boolean m_46758_(BlockPos pos) { return raining && m_45527_(pos); }

    /** Sky light: 15 under open sky, else 0. Block light: brightest placed emitter minus its Manhattan distance. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        // Block light here spreads through walls with no opacity, and sky light is all or nothing,
        // unlike the host's propagated light.
        if (layer == LightLayer.SKY) return m_45527_(pos) ? 15 : 0;
        int best = 0;
        for (var e : blocks.long2ObjectEntrySet()) {
            int light = e.getValue().m_60734_().lightEmission;
            if (light <= best) continue;
            long k = e.getLongKey();
            int x = (int) (k >> 38), y = (int) (k << 52 >> 52), z = (int) (k << 26 >> 38);
            int d = Math.abs(x - pos.m_123341_()) + Math.abs(y - pos.m_123342_()) + Math.abs(z - pos.m_123343_());
            best = Math.max(best, light - d);
        }
        return best;
    }

    /** Combined light: block light, or sky light dimmed by night and weather. */
    public int m_46803_(BlockPos pos) {
        // Day and night come from the clock alone here; the host judges them by sky darkening,
        // which rain and thunder also raise.
        int darken = (m_46461_() ? 0 : 11) + (thundering ? 5 : raining ? 3 : 0);
        return Math.max(m_45517_(LightLayer.BLOCK, pos), Math.max(0, m_45517_(LightLayer.SKY, pos) - Math.min(darken, 11)));
    }

    private boolean solidAt(double x, double y, double z, boolean fluids) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockState s = m_8055_(pos);
        double h = s.m_60812_(this, pos).m_83297_(Direction.Axis.Y);
        return y - Math.floor(y) < h || fluids && !s.fluid().m_76178_();
    }

    /** Walks the ray in 0.05 steps; the first solid cell is the hit. */
    public BlockHitResult m_45547_(ClipContext ctx) {
        // Sampled every 0.05 blocks, so thin shapes and block corners that the host's exact
        // block-by-block clip would hit can be skipped; the block mode is never read.
        Vec3 a = ctx.from, b = ctx.to;
        double len = a.m_82554_(b);
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        boolean fluids = ctx.fluid != ClipContext.Fluid.NONE;
        int px = Mth.m_14107_(a.f_82479_), py = Mth.m_14107_(a.f_82480_), pz = Mth.m_14107_(a.f_82481_);
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            double x = a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, y = a.f_82480_ + (b.f_82480_ - a.f_82480_) * t,
                    z = a.f_82481_ + (b.f_82481_ - a.f_82481_) * t;
            BlockPos cell = BlockPos.m_274561_(x, y, z);
            if (solidAt(x, y, z, fluids)) {
                Direction face = Direction.of(Integer.signum(px - cell.m_123341_()), Integer.signum(py - cell.m_123342_()),
                        Integer.signum(pz - cell.m_123343_()));
                return new BlockHitResult(new Vec3(x, y, z), face, cell, false);
            }
            px = cell.m_123341_(); py = cell.m_123342_(); pz = cell.m_123343_();
        }
        return new BlockHitResult(b, Direction.UP, BlockPos.m_274561_(b.f_82479_, b.f_82480_, b.f_82481_), true);
    }

    /** No block collision box overlaps the given box. */
    public boolean m_45756_(Entity entity, AABB box) {
        // Each block counts as one box from its floor to its shape's top, and the entity argument
        // is ignored; the host tests exact shapes, collidable entities and the world border.
        BlockPos.MutableBlockPos c = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++)
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++)
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    double h = m_8055_(c.m_122178_(x, y, z)).m_60812_(this, c).m_83297_(Direction.Axis.Y);
                    if (h > 0 && new AABB(x, y, z, x + 1, y + h, z + 1).intersects(box)) return false;
                }
        return true;
    }

    // --- entities ---
    public List<Entity> entities() { return entities; }

    public Entity m_6815_(int id) { return byId.get(id); }

    public boolean m_7967_(Entity e) {
        e.setId(NEXT_ID.getAndIncrement());
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(e, this))) return false;
        entities.add(e);
        byId.put(e.m_19879_(), e);
        return true;
    }

    public void removeEntity(Entity e) {
        if (byId.remove(e.m_19879_()) == null) return;
        entities.remove(e);
        MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities)
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) { return m_6443_(type, box, e -> true); }

    /** Nearest living player to the entity within range (any range when negative). */
    public Player m_45930_(Entity from, double range) {
        // Spectators count here; the host's version skips them.
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Entity e : entities)
            if (e instanceof Player p && p.m_6084_() && p.m_20182_().m_82557_(from.m_20182_()) < bestD) {
                best = p;
                bestD = p.m_20182_().m_82557_(from.m_20182_());
            }
        return best;
    }

    /** One server tick: START event, tick each live entity, drop removed ones, END event, clocks +1. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, this));
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) e.m_8119_();
            if (e.m_213877_()) removeEntity(e);
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, this));
        gameTime++;
        dayTime++;
    }
}
