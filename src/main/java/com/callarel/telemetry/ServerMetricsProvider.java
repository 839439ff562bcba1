/*
 * Turns the server tick monitor's readings into a flat map of metric names to values for one
 * detail level. Each call asks the monitor for its snapshot, pressure state and stall level.
 * LEVEL_0 yields four headline entries, and LEVEL_1 re-enters this method at LEVEL_0 and adds four
 * milliseconds-per-tick distribution figures. LEVEL_2 and LEVEL_3 match neither branch and yield
 * an empty map.
 */
package com.callarel.telemetry;

import com.callarel.server.ServerPressureState;
import com.callarel.server.ServerTickMonitor;
import com.callarel.server.ServerTickSnapshot;
import com.callarel.server.TickStallLevel;

import java.util.HashMap;
import java.util.Map;

public final class ServerMetricsProvider implements MetricProvider {

    private final ServerTickMonitor monitor;

    public ServerMetricsProvider(ServerTickMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public Map<String, Object> collectMetrics(MetricLevel level) {
        Map<String, Object> metrics = new HashMap<>();
        ServerTickSnapshot snapshot = monitor.snapshot();
        ServerPressureState pressure = monitor.pressureState();
        TickStallLevel stall = monitor.tickStallLevel();

        // Example: an average of 50.0 ms is stored as 50,000,000.0.
        if (level == MetricLevel.LEVEL_0) {
            // Average tick time converted from milliseconds to nanoseconds
            metrics.put("server.tickDurationNs", snapshot.averageMspt() * 1_000_000.0d);
            // A missing TPS reading is stored as NaN rather than left out, so the key is present
            // at every LEVEL_0 call.
            metrics.put("server.tps", snapshot.tps().orElse(Double.NaN));
            metrics.put("server.pressure", pressure.name());
            metrics.put("server.stallLevel", stall.name());
        }
        
        if (level == MetricLevel.LEVEL_1) {
            // The recursive call queries the monitor a second time, so the headline values and the
            // percentiles below come from separate reads.
            metrics.putAll(collectMetrics(MetricLevel.LEVEL_0));
            metrics.put("server.medianMspt", snapshot.medianMspt());
            metrics.put("server.p95Mspt", snapshot.p95Mspt());
            metrics.put("server.p99Mspt", snapshot.p99Mspt());
            metrics.put("server.maxMspt", snapshot.maximumMspt());
        }

        return metrics;
    }
}
