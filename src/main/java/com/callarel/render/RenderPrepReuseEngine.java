/*
 * Decides per key whether render preparation can be skipped, counting skips as reused and the rest
 * as prepared. A skip needs a cached generation equal to the caller's while the state is not
 * NORMAL. In NORMAL every call prepares. The state is set from outside through setState.
 */
package com.callarel.render;

import com.callarel.memory.BoundedObjectCache;
import com.callarel.optimization.AdaptiveState;

public final class RenderPrepReuseEngine {
    private final BoundedObjectCache<String, Integer> prep;

    private AdaptiveState state = AdaptiveState.SAFE;
    private long prepared;
    private long reused;

    public RenderPrepReuseEngine() {
        this.prep = new BoundedObjectCache<>(1024, 250_000_000L, "render-prep");
    }

    public synchronized void setState(AdaptiveState state) {
        this.state = state;
    }

    public synchronized boolean shouldPrepare(String key, int generation, long nowNanos) {
        // Null or blank keys always prepare and bypass the cache, but they still raise the
        // prepared count.
        if (key == null || key.isBlank()) {
            return true;
        }
        final Integer cached = prep.get(key, nowNanos, ignored -> generation);
        // A stored generation different from the caller's, or any call in NORMAL, counts as
        // prepared.
        if (cached != null && cached == generation && state != AdaptiveState.NORMAL) {
            reused++;
            return false;
        }
        prepared++;
        return true;
    }

    public synchronized long prepared() {
        return prepared;
    }

    public synchronized long reused() {
        return reused;
    }

    public synchronized AdaptiveState state() {
        return state;
    }
}
