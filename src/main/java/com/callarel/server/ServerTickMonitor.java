/*
 * Measures each server tick from its Pre event to its Post event, feeding the duration into
 * rolling metrics and a replaceable sink. Every 20 measured ticks it takes a metrics snapshot,
 * updates the pressure and stall monitors with it, and may collect server telemetry. The accessor
 * methods read those components, and observatorySnapshot combines them into one record.
 */
package com.callarel.server;

import com.callarel.telemetry.TelemetryManager;

import java.util.Objects;
import java.util.function.LongConsumer;

import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** Bridges NeoForge server tick lifecycle events into bounded server metrics. */
public final class ServerTickMonitor {
    private static final int POLICY_SAMPLE_INTERVAL_TICKS = 20;

    private final ServerTickMetrics metrics;

    private final ServerPressureMonitor pressure;
    private final TickStallMonitor stalls;
    private long tickStartNanos;

    private int ticksSincePolicySample;
    /**
     * Pairs Pre with Post: a second Pre before a Post keeps the first start time, and a Post with
     * no Pre is ignored.
     */
    private boolean measuring;
    /**
     * Receives every measured duration in nanoseconds. It is a no-op until setDurationSink
     * replaces it, for example with a ServerTickExport, which is a LongConsumer.
     */
    private LongConsumer durationSink = ignored -> {};

    public ServerTickMonitor(ServerTickMetrics metrics) {
        // Defaults: pressure needs 2 consecutive samples to change and 3 to recover. Since samples
        // come every 20 measured ticks, that spans about 40 and 60 ticks.
        this(metrics, new ServerPressureMonitor(2, 3), new TickStallMonitor());
    }

    public ServerTickMonitor(
        ServerTickMetrics metrics,
        ServerPressureMonitor pressure,
        TickStallMonitor stalls
    ) {
        this.metrics = Objects.requireNonNull(metrics, "metrics");
        this.pressure = Objects.requireNonNull(pressure, "pressure");
        this.stalls = Objects.requireNonNull(stalls, "stalls");
    }

    public synchronized void onPre(ServerTickEvent.Pre event) {
        Objects.requireNonNull(event, "event");

        if (!measuring) {
            tickStartNanos = System.nanoTime();
            measuring = true;
        }
    }

    public synchronized void onPost(ServerTickEvent.Post event) {
        Objects.requireNonNull(event, "event");

        if (measuring) {
            long duration = System.nanoTime() - tickStartNanos;

            metrics.recordTickNanos(duration);
            durationSink.accept(duration);

            // Counts measured ticks only, so the first policy sample comes after the 20th
            // completed tick.
            if (++ticksSincePolicySample >= POLICY_SAMPLE_INTERVAL_TICKS) {
                ServerTickSnapshot snapshot = metrics.snapshot();

                pressure.update(snapshot);
                stalls.observe(snapshot);
                // Skip optional telemetry collection when the last tick exceeded the 50 ms budget.
                if (TickBudgetRuntime.analyzer().lastTickNanos() < TickBudgetAnalyzer.DEFAULT_BUDGET_NANOS) {
                    TelemetryManager.get().collectLevel0("server");
                    TelemetryManager.get().collectLevel1("server");
                }

                ticksSincePolicySample = 0;
            }

            measuring = false;
        }
    }

    public synchronized void setDurationSink(LongConsumer sink) {
        this.durationSink = Objects.requireNonNull(sink, "sink");
    }

    public ServerTickSnapshot snapshot() {
        return metrics.snapshot();
    }

    public ServerPressureState pressureState() {
        return pressure.state();
    }

    public TickStallLevel tickStallLevel() {
        return stalls.latest();
    }

    public long observedTickStalls() {
        return stalls.observedStalls();
    }

    public synchronized ServerObservatorySnapshot observatorySnapshot() {
        return new ServerObservatorySnapshot(snapshot(), pressureState(), tickStallLevel(), observedTickStalls());
    }
}
