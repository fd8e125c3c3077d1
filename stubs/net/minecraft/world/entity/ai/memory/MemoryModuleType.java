// Stand-in for the host (Minecraft/Forge): MemoryModuleType, keys of the brain's memories.
package net.minecraft.world.entity.ai.memory;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Plain unregistered keys, several typed Object, where the game registers each with a concrete
 * value type.
 */
public class MemoryModuleType<U> {
    public static final MemoryModuleType<LivingEntity> f_26372_ = new MemoryModuleType<>();
    public static final MemoryModuleType<LivingEntity> f_26383_ = new MemoryModuleType<>();
    public static final MemoryModuleType<ItemEntity> f_26332_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_26370_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_26334_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_26336_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217769_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217775_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217777_ = new MemoryModuleType<>();
    public static final MemoryModuleType<Object> f_217786_ = new MemoryModuleType<>();
}
