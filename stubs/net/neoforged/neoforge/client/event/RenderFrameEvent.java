// Stand-in for NeoForge's RenderFrameEvent (NeoForge is not served by any registry here).
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class RenderFrameEvent extends Event {
    /** Posted after a frame was rendered. */
    public static class Post extends RenderFrameEvent {
    }
}
