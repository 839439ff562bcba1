/*
 * Classifies each snapshot's worst tick into a stall level and counts the snapshots that reach at
 * least 50 ms. Only the latest level and the running count are kept.
 */
package com.callarel.server;

/** Keeps the latest tick severity and cumulative stalls without retaining historic samples. */
public final class TickStallMonitor {
    private TickStallLevel latest = TickStallLevel.NONE;
    private long observedStalls;

    public synchronized TickStallLevel observe(ServerTickSnapshot snapshot) {
        // A null, empty or non-finite snapshot resets the level to NONE and adds no count.
        if (snapshot == null || !snapshot.available() || !Double.isFinite(snapshot.maximumMspt())) {
            latest = TickStallLevel.NONE;
            return latest;
        }
        double mspt = snapshot.maximumMspt();
        // Thresholds are tested from the highest down, so 120 ms maps to MS_100 and exactly 50.0
        // maps to MS_50.
        latest = mspt >= 500.0 ? TickStallLevel.MS_500
                : mspt >= 250.0 ? TickStallLevel.MS_250
                : mspt >= 100.0 ? TickStallLevel.MS_100
                : mspt >= 50.0 ? TickStallLevel.MS_50
                : TickStallLevel.NONE;
        if (latest != TickStallLevel.NONE) observedStalls++;
        return latest;
    }

    public synchronized TickStallLevel latest() { return latest; }
    public synchronized long observedStalls() { return observedStalls; }
}
