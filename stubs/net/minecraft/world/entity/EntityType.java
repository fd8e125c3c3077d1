// Stand-in for the host (Minecraft/Forge): an entity kind: id, factory, hitbox size; tag membership via TagKey's table.
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.Level;

/**
 * Kinds of entity as static constants. Each has an id, a factory that create calls with this kind
 * and the level, and a hitbox width and height. Tag checks are passed to the TagKey.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, 0.6f, 1.95f);
    public static final EntityType<Skeleton> SKELETON = new EntityType<>("skeleton", Skeleton::new, 0.6f, 1.99f);
    public static final EntityType<Creeper> CREEPER = new EntityType<>("creeper", Creeper::new, 0.6f, 1.7f);
    public static final EntityType<Spider> SPIDER = new EntityType<>("spider", Spider::new, 1.4f, 0.9f);
    public static final EntityType<Pillager> PILLAGER = new EntityType<>("pillager", Pillager::new, 0.6f, 1.95f);
    public static final EntityType<Villager> VILLAGER = new EntityType<>("villager", Villager::new, 0.6f, 1.95f);
    public static final EntityType<IronGolem> IRON_GOLEM = new EntityType<>("iron_golem", IronGolem::new, 1.4f, 2.7f);
    public static final EntityType<Wolf> WOLF = new EntityType<>("wolf", Wolf::new, 0.6f, 0.85f);
    /**
     * Here create on this kind gives a ServerPlayer named "Player", unlike the game, whose player
     * kind makes no entity through create and returns null.
     */
    public static final EntityType<ServerPlayer> PLAYER = new EntityType<ServerPlayer>("player", (t, l) -> new ServerPlayer(l, "Player"), 0.6f, 1.8f);
    public static final EntityType<ItemEntity> ITEM = new EntityType<>("item", ItemEntity::new, 0.25f, 0.25f);
    public static final EntityType<PrimedTnt> TNT = new EntityType<PrimedTnt>("tnt", PrimedTnt::new, 0.98f, 0.98f).fireImmune();
    public static final EntityType<Arrow> ARROW = new EntityType<>("arrow", Arrow::new, 0.5f, 0.5f);
    public static final EntityType<Snowball> SNOWBALL = new EntityType<>("snowball", Snowball::new, 0.25f, 0.25f);
    public static final EntityType<ThrownPotion> POTION = new EntityType<>("potion", ThrownPotion::new, 0.25f, 0.25f);
    public static final EntityType<ThrownExperienceBottle> EXPERIENCE_BOTTLE = new EntityType<>("experience_bottle", ThrownExperienceBottle::new, 0.25f, 0.25f);
    public static final EntityType<Boat> BOAT = new EntityType<>("boat", Boat::new, 1.375f, 0.5625f);

    public final String id;
    public final float width, height;
    public boolean fireImmune;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, BiFunction<EntityType<T>, Level, T> factory, float width, float height) {
        this.id = id; this.factory = factory; this.width = width; this.height = height;
    }

    public EntityType<T> fireImmune() { fireImmune = true; return this; }

    public T create(Level level) { return factory.apply(this, level); }

    public static ResourceLocation m_20613_(EntityType<?> type) { return ResourceLocation.fromNamespaceAndPath("minecraft", type.id); }

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return tag.contains(this); }

    @Override public String toString() { return "minecraft:" + id; }
    public static final EntityType<net.minecraft.world.entity.monster.Husk> HUSK = new EntityType<>("husk", net.minecraft.world.entity.monster.Husk::new, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.Drowned> DROWNED = new EntityType<>("drowned", net.minecraft.world.entity.monster.Drowned::new, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.Stray> STRAY = new EntityType<>("stray", net.minecraft.world.entity.monster.Stray::new, 0.6f, 1.99f);
    public static final EntityType<net.minecraft.world.entity.monster.CaveSpider> CAVE_SPIDER = new EntityType<>("cave_spider", net.minecraft.world.entity.monster.CaveSpider::new, 0.7f, 0.5f);
    public static final EntityType<net.minecraft.world.entity.monster.Vindicator> VINDICATOR = new EntityType<>("vindicator", net.minecraft.world.entity.monster.Vindicator::new, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.Witch> WITCH = new EntityType<>("witch", net.minecraft.world.entity.monster.Witch::new, 0.6f, 1.95f);
    public static final EntityType<net.minecraft.world.entity.monster.Ghast> GHAST = new EntityType<net.minecraft.world.entity.monster.Ghast>("ghast", net.minecraft.world.entity.monster.Ghast::new, 4f, 4f).fireImmune();
    /**
     * Here this kind and the next two create a plain Projectile, unlike the game, which makes a
     * class of its own for each.
     */
    public static final EntityType<net.minecraft.world.entity.projectile.Projectile> FIREBALL = new EntityType<>("fireball", net.minecraft.world.entity.projectile.Projectile::new, 1f, 1f);
    public static final EntityType<net.minecraft.world.entity.projectile.Projectile> SHULKER_BULLET = new EntityType<>("shulker_bullet", net.minecraft.world.entity.projectile.Projectile::new, 0.3125f, 0.3125f);
    public static final EntityType<net.minecraft.world.entity.projectile.Projectile> LLAMA_SPIT = new EntityType<>("llama_spit", net.minecraft.world.entity.projectile.Projectile::new, 0.25f, 0.25f);
    public static final EntityType<net.minecraft.world.entity.monster.Giant> GIANT = new EntityType<>("giant", net.minecraft.world.entity.monster.Giant::new, 3.6f, 12f);
    public static final EntityType<net.minecraft.world.entity.monster.warden.Warden> WARDEN = new EntityType<>("warden", net.minecraft.world.entity.monster.warden.Warden::new, 0.9f, 2.9f);
    public static final EntityType<net.minecraft.world.entity.monster.EnderMan> ENDERMAN = new EntityType<>("enderman", net.minecraft.world.entity.monster.EnderMan::new, 0.6f, 2.9f);
    public static final EntityType<net.minecraft.world.entity.animal.Rabbit> RABBIT = new EntityType<>("rabbit", net.minecraft.world.entity.animal.Rabbit::new, 0.4f, 0.5f);
    /**
     * Here create gives an AbstractArrow, which the game keeps abstract; the game's trident kind
     * makes its own class.
     */
    public static final EntityType<net.minecraft.world.entity.projectile.AbstractArrow> TRIDENT = new EntityType<>("trident", net.minecraft.world.entity.projectile.AbstractArrow::new, 0.5f, 0.5f);
    public static final EntityType<net.minecraft.world.entity.monster.Vex> VEX = new EntityType<>("vex", net.minecraft.world.entity.monster.Vex::new, 0.4f, 0.8f);
    /**
     * Here create gives an AbstractFish, which the game keeps abstract; the game's cod kind makes
     * its own class.
     */
    public static final EntityType<net.minecraft.world.entity.animal.AbstractFish> COD = new EntityType<>("cod", net.minecraft.world.entity.animal.AbstractFish::new, 0.5f, 0.3f);
}
