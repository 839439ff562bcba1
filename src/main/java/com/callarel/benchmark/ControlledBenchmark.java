/*
 * Keeps a separate frame-time engine and server-tick collector for each BenchmarkProfile, all
 * created up front with the same capacity. Recording and snapshot calls route to that profile's
 * pair, so profiles never mix samples.
 */
package com.callarel.benchmark;

import com.callarel.performance.FrameTimeEngine;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.server.ServerTickMetrics;
import com.callarel.server.ServerTickSnapshot;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

public final class ControlledBenchmark {

    private final int sampleLimit;
    private final BenchmarkConditions conditions;
    private final Map<BenchmarkProfile, FrameTimeEngine> frameRuns =
            new EnumMap<>(BenchmarkProfile.class);
    private final Map<BenchmarkProfile, ServerTickMetrics> serverRuns =
            new EnumMap<>(BenchmarkProfile.class);

    public ControlledBenchmark(int sampleLimit) {
        // Fills every text field of the conditions with "unknown" and passes the numbers 0 and
        // sampleLimit.
        this(sampleLimit, new BenchmarkConditions(
                "unknown", "unknown", "unknown", "unknown",
                "unknown", "unknown", 0, sampleLimit));
    }

    public ControlledBenchmark(int sampleLimit, BenchmarkConditions conditions){
        // Rejects limits below 2 before any collector is created.
        if(sampleLimit<2) throw new IllegalArgumentException("sampleLimit must be at least 2");
        this.sampleLimit=sampleLimit;
        this.conditions=Objects.requireNonNull(conditions,"conditions");
        // Every enum constant gets both collectors, so a lookup with a non-null profile always
        // finds one.
        for(BenchmarkProfile p: BenchmarkProfile.values()){frameRuns.put(p,new FrameTimeEngine(sampleLimit));serverRuns.put(p,new ServerTickMetrics(sampleLimit));}
    }

    /**
     * A null profile throws NullPointerException; the boolean is whatever the collector returns
     * for that sample.
     */
    public boolean recordFrame(BenchmarkProfile profile,long frameNanos){ return frameRuns.get(Objects.requireNonNull(profile)).recordFrameTimeNanos(frameNanos);}public boolean recordTick(BenchmarkProfile profile,long tickNanos){return serverRuns.get(Objects.requireNonNull(profile)).recordTickNanos(tickNanos);}
    /**
     * Snapshots are per profile and include only that profile's samples.
     */
    public FrameTimeSnapshot frameResult(BenchmarkProfile profile){return frameRuns.get(Objects.requireNonNull(profile)).snapshot();}public ServerTickSnapshot serverResult(BenchmarkProfile profile){return serverRuns.get(Objects.requireNonNull(profile)).snapshot();}public int sampleLimit(){return sampleLimit;}public BenchmarkConditions conditions(){return conditions;}
}
