// Stand-in for the host (Minecraft/Forge): base event with the cancel flag (only @Cancelable events may be cancelled).
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    public boolean isCancelable() { return getClass().isAnnotationPresent(Cancelable.class); }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new IllegalStateException("setCanceled on non-cancelable event " + getClass().getName());
        canceled = cancel;
    }
}
