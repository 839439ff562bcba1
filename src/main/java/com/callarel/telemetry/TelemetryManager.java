/*
 * Process-wide collector that polls every registered provider at one detail level and stores the
 * merged map under a caller-chosen source key. Each collection replaces the earlier map for that
 * key. Providers sit in a copy-on-write list, so registration can run while a collection loop
 * iterates. The latest results are guarded by the map's own monitor, and snapshot() hands readers
 * a two-level unmodifiable copy.
 */
package com.callarel.telemetry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TelemetryManager {

    private static final TelemetryManager INSTANCE = new TelemetryManager();

    private final CopyOnWriteArrayList<MetricProvider> providers = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, Object>> latestSnapshot = new HashMap<>();

    private TelemetryManager() {
    }

    public static TelemetryManager get() {
        return INSTANCE;
    }

    public void registerProvider(MetricProvider provider) {
        // addIfAbsent compares with equals, so registering the same provider twice keeps one entry
        // and it is polled once per collection.
        providers.addIfAbsent(provider);
    }

    public void collectLevel0(String source) {
        Map<String, Object> srcMetrics = new HashMap<>();
        for (MetricProvider provider : providers) {
            try {
                // On key clashes the provider registered later wins; a provider that throws adds
                // nothing, and the others still run.
                srcMetrics.putAll(provider.collectMetrics(MetricLevel.LEVEL_0));
            } catch (Throwable ignored) {}
        }
        synchronized (latestSnapshot) {
            // The whole map for the source is replaced, so extra LEVEL_1 keys disappear after a
            // later LEVEL_0 collection for that source.
            latestSnapshot.put(source, srcMetrics);
        }
    }

    public void collectLevel1(String source) {
        Map<String, Object> srcMetrics = new HashMap<>();
        for (MetricProvider provider : providers) {
            try {
                srcMetrics.putAll(provider.collectMetrics(MetricLevel.LEVEL_1));
            } catch (Throwable ignored) {}
        }
        synchronized (latestSnapshot) {
            latestSnapshot.put(source, srcMetrics);
        }
    }

    public Map<String, Map<String, Object>> snapshot() {
        synchronized (latestSnapshot) {
            Map<String, Map<String, Object>> copy = new HashMap<>();
            for (Map.Entry<String, Map<String, Object>> e : latestSnapshot.entrySet()) {
                // Inner maps are copied, so later collections do not alter a snapshot already
                // returned.
                copy.put(e.getKey(), Collections.unmodifiableMap(new HashMap<>(e.getValue())));
            }
            return Collections.unmodifiableMap(copy);
        }
    }
}
