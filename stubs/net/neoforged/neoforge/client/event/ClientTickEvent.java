// Stand-in for NeoForge's ClientTickEvent (NeoForge is not served by any registry here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {
    /** Posted after the client ran a tick. */
    public static class Post extends ClientTickEvent {
    }
}
