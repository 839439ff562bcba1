/*
 * Bundles tick metrics, pressure state, stall level and stall count from ServerTickMonitor,
 * rejecting null parts and a negative stall count at construction.
 */
package com.callarel.server;

import java.util.Objects;

public record ServerObservatorySnapshot(ServerTickSnapshot metrics,
        ServerPressureState pressure,
        TickStallLevel tickStall,
        long observedTickStalls) {
    public ServerObservatorySnapshot {
        Objects.requireNonNull(metrics, "metrics");
        Objects.requireNonNull(pressure, "pressure");
        Objects.requireNonNull(tickStall, "tickStall");
        if (observedTickStalls < 0) throw new IllegalArgumentException("observedTickStalls must not be negative");
    }
}
