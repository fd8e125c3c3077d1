// Stand-in for the host (Minecraft/Forge): Cancelable.
package net.minecraftforge.eventbus.api;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Cancelable {
}
