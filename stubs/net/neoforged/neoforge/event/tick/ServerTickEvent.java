// Stand-in for NeoForge's ServerTickEvent (NeoForge is not served by any registry here).
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    /** Posted before the server runs a tick. */
    public static class Pre extends ServerTickEvent {
    }

    /** Posted after the server ran a tick. */
    public static class Post extends ServerTickEvent {
    }
}
