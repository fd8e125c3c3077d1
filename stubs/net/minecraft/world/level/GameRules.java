// Stand-in for the host (Minecraft/Forge): boolean game rules, all on by default.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key f_46132_ = new Key();

    private final Map<Key, Boolean> values = new HashMap<>();

    public boolean m_46207_(Key key) { return values.getOrDefault(key, true); }
    public void set(Key key, boolean value) { values.put(key, value); }

    public static final class Key { }
}
