/*
 * Checks the server-side measures on hand-built inputs: the rolling tick window and its snapshot,
 * the pressure state machine, and the stall bands. The p95 helper gives the two monitors snapshots
 * in which one value fills every millisecond figure. Each monitor's verdict therefore follows from
 * that single number, whichever figure it reads.
 */
package com.callarel.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerRulesTest {
    /**
     * Sample count 20, all five millisecond figures equal, zero overruns, and a last component of
     * millis / 50.
     */
    private static ServerTickSnapshot p95(double millis) {
        return new ServerTickSnapshot(20, millis, millis, millis, millis, millis, 0, millis / 50);
    }

    @Test
    void tickMetricsKeepARollingWindowWithPercentilesTpsAndOverruns() {
        // A window of four: 10, 20, 30 and 40 give an average of 25, a median of 20 (the lower
        // middle), and a p95 and maximum of 40. The rate is 20 even though 1000 / 25 would be 40.
        ServerTickMetrics metrics = new ServerTickMetrics(4);
        for (double millis : new double[] {10, 20, 30, 40}) metrics.recordTickMillis(millis);
        ServerTickSnapshot four = metrics.snapshot();
        assertEquals(List.of(25.0, 20.0, 40.0, 40.0), List.of(four.averageMspt(), four.medianMspt(), four.p95Mspt(), four.maximumMspt()));
        assertEquals(20.0, four.tps().orElseThrow());

        // A zero-length tick and NaN are refused with false and leave the window unchanged.
        assertFalse(metrics.recordTickNanos(0));
        assertFalse(metrics.recordTickMillis(Double.NaN));
        metrics.recordTickMillis(100);
        metrics.recordTickMillis(230);
        // The window now holds 30, 40, 100 and 230: the average is 400 / 4 = 100, there are two
        // overruns (100 and 230), and 1000 / 100 gives 10 TPS.
        ServerTickSnapshot wrapped = metrics.snapshot();
        assertEquals(List.of(4, 100.0, 230.0, 2L), List.of(wrapped.sampleCount(), wrapped.averageMspt(), wrapped.maximumMspt(), wrapped.tickOverruns()));
        assertEquals(10.0, wrapped.tps().orElseThrow());
        assertFalse(ServerTickSnapshot.unavailable().tps().isPresent());
    }

    @Test
    void pressureNeedsAgreeingSamplesToEnterAndRecoversThroughRecovering() {
        // A move into a heavier band takes two agreeing samples: one 80 leaves the state HEALTHY,
        // and the second gives OVERLOADED. A lighter reading goes to RECOVERING at once.
        ServerPressureMonitor pressure = new ServerPressureMonitor(2, 3);
        assertEquals(ServerPressureState.UNKNOWN, pressure.update(p95(10)));
        assertEquals(ServerPressureState.HEALTHY, pressure.update(p95(10)));
        assertEquals(ServerPressureState.HEALTHY, pressure.update(p95(80)));
        assertEquals(ServerPressureState.OVERLOADED, pressure.update(p95(80)));
        assertEquals(ServerPressureState.RECOVERING, pressure.update(p95(10)));
        assertEquals(ServerPressureState.RECOVERING, pressure.update(p95(47)));
        assertEquals(ServerPressureState.ELEVATED, pressure.update(p95(47)));
        assertEquals(ServerPressureState.ELEVATED, pressure.update(p95(60)));
        assertEquals(ServerPressureState.PRESSURED, pressure.update(p95(60)));
        assertEquals(ServerPressureState.RECOVERING, pressure.update(p95(10)));
        // 120 ms gives CRITICAL on its first sample, and an unavailable snapshot gives UNKNOWN at
        // once.
        assertEquals(ServerPressureState.CRITICAL, pressure.update(p95(120)));
        assertEquals(ServerPressureState.UNKNOWN, pressure.update(ServerTickSnapshot.unavailable()));
    }

    @Test
    void tickStallBandsFollowTheWorstTick() {
        TickStallMonitor stalls = new TickStallMonitor();
        // Band lower bounds are inclusive: 49.9 gives none, 50 gives MS_50, and 249.9 stays
        // MS_100.
        assertEquals(TickStallLevel.NONE, stalls.observe(p95(49.9)));
        assertEquals(TickStallLevel.MS_50, stalls.observe(p95(50)));
        assertEquals(TickStallLevel.MS_100, stalls.observe(p95(249.9)));
        assertEquals(TickStallLevel.MS_250, stalls.observe(p95(250)));
        assertEquals(TickStallLevel.MS_500, stalls.observe(p95(600)));
        assertEquals(TickStallLevel.NONE, stalls.observe(ServerTickSnapshot.unavailable()));
        // Four of the six observations fell in a band; the unavailable one is not counted.
        assertEquals(4, stalls.observedStalls());
    }
}
