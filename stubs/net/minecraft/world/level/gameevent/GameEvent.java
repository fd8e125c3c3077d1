// Stand-in for the host (Minecraft/Forge): kinds of in-world happenings (sounds, vibrations), one instance each.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157770_ = e("f_157770_"), f_157776_ = e("f_157776_"), f_157777_ = e("f_157777_"),
            f_157778_ = e("f_157778_"), f_157781_ = e("f_157781_"), f_157784_ = e("f_157784_"), f_157785_ = e("f_157785_"),
            f_157786_ = e("f_157786_"), f_157793_ = e("f_157793_"), f_157794_ = e("f_157794_"), f_157796_ = e("f_157796_"),
            f_157797_ = e("f_157797_"), f_157802_ = e("f_157802_"), f_157803_ = e("f_157803_"), f_157806_ = e("f_157806_"),
            f_157811_ = e("f_157811_"), f_157812_ = e("f_157812_"), f_223696_ = e("f_223696_"), f_223699_ = e("f_223699_"),
            f_223702_ = e("f_223702_"), f_223704_ = e("f_223704_"), f_223705_ = e("f_223705_"), f_223706_ = e("f_223706_"),
            f_238175_ = e("f_238175_");

    public final String name;

    /**
     * Unlike Minecraft's game events, these carry no notification radius and are not put in a
     * registry.
     */
    public GameEvent(String name) { this.name = name; }

    private static GameEvent e(String name) { return new GameEvent(name); }

    @Override public String toString() { return name; }
}
