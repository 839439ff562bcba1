/*
 * Runs one client benchmark: a join followed by a state report with world and player present moves
 * it from IDLE to WARMUP, and warmup frames are counted until both the 60-frame minimum and the
 * warmup duration are met. In MEASURING, frame and server-tick durations are stored in fixed-size
 * arrays and fed to the frame engine, the tick metrics and the forensics engine. Every stored
 * frame or tick re-checks the finish conditions, and finalizeRun then writes three JSON reports
 * and ends in COMPLETE or FAILED. All state is guarded by the instance lock, and reset must return
 * a finished run to IDLE before another join can start one.
 */
package com.callarel.benchmark;

import com.callarel.performance.FrameTimeEngine;
import com.callarel.performance.FrameTimeSnapshot;
import com.callarel.performance.forensics.PerformanceForensicsEngine;
import com.callarel.performance.forensics.StallClassification;
import com.callarel.server.ServerTickMetrics;
import com.callarel.server.ServerTickSnapshot;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Objects;
import java.util.function.LongSupplier;

/** Client benchmark runtime that measures after join and exports raw, forensic and result reports. */
public final class BenchmarkRuntime {
    /**
     * Warmup frame count that must pass, together with the warmup duration, before measuring
     * starts.
     */
    public static final int WARMUP_SAMPLES = 60;
    /**
     * Minimum measured frames, and ticks when required, for a run to finish and for valid() to
     * return true.
     */
    public static final int MEASUREMENT_SAMPLES = 120;
    /**
     * Used when the "callarel.benchmarkDurationMillis" system property is absent.
     */
    public static final long DEFAULT_MEASUREMENT_DURATION_MILLIS = 60_000L;
    /**
     * Hard cap on stored samples; once the arrays fill, further frames or ticks are not stored but
     * still let the run finish when its duration has passed.
     */
    private static final int MAX_RAW_SAMPLES = 32_768;
    private final Path runtimeRoot;
    private final String runId;
    /**
     * Not final, because setDurations can change it; finishIfDuration reads it on every check, so
     * a change also affects a run in progress.
     */
    private long measurementDurationMillis;
    private long warmupDurationMillis;
    /**
     * Read once from a system property; when true, both finishing and validity also need 120
     * stored ticks.
     */
    private final boolean requireServerTicks;
    /**
     * Injected clock that every elapsed-time calculation uses, so a caller can drive time by hand.
     */
    private final LongSupplier nanoTime;
    /**
     * These collectors and the three arrays below are replaced by resetMeasurements at the start
     * of each run rather than cleared.
     */
    private FrameTimeEngine frames = new FrameTimeEngine(MAX_RAW_SAMPLES);
    private ServerTickMetrics ticks = new ServerTickMetrics(MAX_RAW_SAMPLES);
    private PerformanceForensicsEngine forensics = new PerformanceForensicsEngine(MAX_RAW_SAMPLES);
    /**
     * rawFrames and rawFrameTimestampsNanos share the index measuredFrames; rawTicks is indexed by
     * measuredTicks.
     */
    private long[] rawFrames = new long[MAX_RAW_SAMPLES];
    private long[] rawTicks = new long[MAX_RAW_SAMPLES];
    private long[] rawFrameTimestampsNanos = new long[MAX_RAW_SAMPLES];
    private AutomatedBenchmarkPhase phase = AutomatedBenchmarkPhase.IDLE;
    /**
     * Set by onClientJoin and cleared when a run starts, so one join starts at most one run.
     */
    private boolean joinObserved;
    private int warmup;
    private int measuredFrames;
    private int measuredTicks;
    /**
     * Wall-clock start, used only in report names and the raw report; elapsed time uses the nano
     * fields instead.
     */
    private Instant started;
    private long warmupStartedNanos;
    private long measurementStartedNanos;
    private IOException failure;
    private String scenario = "UNASSIGNED";
    /**
     * Assigned before any report is written, so it is set even when a later write fails.
     */
    private Path lastExportDirectory;
    public BenchmarkRuntime(Path runtimeRoot) {
        // The run id comes from a system property, then a second property, then "unassigned".
        this(runtimeRoot, System.getProperty("callarel.runId", System.getProperty("callarel.v45.runId", "unassigned")));
    }
    public BenchmarkRuntime(Path runtimeRoot, String runId) {
        this(runtimeRoot, runId, Long.getLong("callarel.benchmarkDurationMillis", DEFAULT_MEASUREMENT_DURATION_MILLIS), System::nanoTime);
    }
    BenchmarkRuntime(Path runtimeRoot, String runId, long measurementDurationMillis, LongSupplier nanoTime) {
        // Warmup duration defaults to 0 ms, so by default warmup ends on the 60th frame alone.
        this.runtimeRoot = Objects.requireNonNull(runtimeRoot, "runtimeRoot"); this.runId = Objects.requireNonNull(runId, "runId"); if (measurementDurationMillis<=0) throw new IllegalArgumentException("measurement duration must be positive"); this.measurementDurationMillis=measurementDurationMillis; this.warmupDurationMillis=Long.getLong("callarel.benchmarkWarmupMillis",0L); this.requireServerTicks=Boolean.getBoolean("callarel.benchmark.requireServerTicks"); this.nanoTime=Objects.requireNonNull(nanoTime,"nanoTime");
    }
    public synchronized void setScenario(String scenario){ this.scenario=scenario==null||scenario.isBlank()?"UNASSIGNED":scenario; }
    /**
     * A negative warmup is clamped: setDurations(-5, 30000) gives 0 ms warmup and 30000 ms
     * measurement.
     */
    public synchronized void setDurations(long warmupMillis, long measurementMillis){ if(measurementMillis<=0) throw new IllegalArgumentException("measurement duration must be positive"); warmupDurationMillis=Math.max(0,warmupMillis); measurementDurationMillis=measurementMillis; }
    /**
     * Stops recording from any phase, because both recording methods act only in WARMUP or
     * MEASURING; only reset returns to IDLE.
     */
    public synchronized void fail(String reason){ failure=new IOException(reason==null?"failed":reason); phase=AutomatedBenchmarkPhase.FAILED; }
    public Path exportDirectory() { return lastExportDirectory; }
    public synchronized void onClientJoin() { joinObserved = true; }
    /**
     * All four conditions must hold; a state report without a prior join, or during any non-IDLE
     * phase, is ignored.
     */
    public synchronized void onClientState(boolean worldPresent, boolean playerPresent) {
        if (!joinObserved || !worldPresent || !playerPresent || phase != AutomatedBenchmarkPhase.IDLE) return;
        joinObserved = false; resetMeasurements(); phase = AutomatedBenchmarkPhase.WARMUP; started=Instant.now(); warmupStartedNanos=nanoTime.getAsLong();
    }
    /**
     * In MEASURING, a frame is stored only while the arrays have room and the frame engine accepts
     * it; its timestamp is its offset from the measurement start. finishIfDuration runs even for
     * frames that are not stored.
     */
    public synchronized void recordFrameNanos(long nanos) {
        if (phase == AutomatedBenchmarkPhase.WARMUP) {
            // The frame that completes warmup is not stored. With a 5000 ms warmup, frames after
            // the 60th keep counting until 5 s have passed, and the measurement clock starts at
            // that switch.
            warmup++; long elapsedWarmup=(nanoTime.getAsLong()-warmupStartedNanos)/1_000_000L; if (warmup>=WARMUP_SAMPLES && elapsedWarmup>=warmupDurationMillis){ phase=AutomatedBenchmarkPhase.MEASURING; measurementStartedNanos=nanoTime.getAsLong(); }
        } else if (phase == AutomatedBenchmarkPhase.MEASURING) { long now=nanoTime.getAsLong(); if (measuredFrames<rawFrames.length && frames.recordFrameTimeNanos(nanos)) { rawFrames[measuredFrames]=nanos; rawFrameTimestampsNanos[measuredFrames]=now-measurementStartedNanos; forensics.recordFrame(now-measurementStartedNanos,nanos,nanos,0L,0L,StallClassification.UNKNOWN); measuredFrames++; } finishIfDuration(now); }
    }
    /**
     * Ticks outside MEASURING are dropped, so no warmup ticks are counted; a tick the metrics
     * reject is not stored.
     */
    public synchronized void recordServerTickNanos(long nanos) {
        // Each tick while measuring can also finish the run, so a frame-complete run waiting on ticks
        // ends on the tick that meets the requirement.
        if (phase==AutomatedBenchmarkPhase.MEASURING) { if (measuredTicks<rawTicks.length && ticks.recordTickNanos(nanos)) rawTicks[measuredTicks++]=nanos; finishIfDuration(nanoTime.getAsLong()); }
    }
    private void finishIfDuration(long nowNanos){
        // Elapsed time is truncated to whole milliseconds. With a 60000 ms duration and only 100
        // frames at 60 s, measuring goes on until the 120th stored frame.
        long elapsedMillis=(nowNanos-measurementStartedNanos)/1_000_000L; boolean ticksReady=!requireServerTicks||measuredTicks>=MEASUREMENT_SAMPLES; if(elapsedMillis>=measurementDurationMillis&&measuredFrames>=MEASUREMENT_SAMPLES&&ticksReady) finalizeRun();
    }
    private void finalizeRun(){
        // FINALIZING is set first so frames and ticks arriving during the writes are ignored.
        // Reports go to runtimeRoot/callarel-report/benchmark-runtime as
        // benchmark-<runId>-<start>-raw, -forensics and -results .json, with ':' in the start
        // instant replaced by '-'. The first IOException is kept, sets FAILED and skips the
        // remaining files.
        phase=AutomatedBenchmarkPhase.FINALIZING; try { Path directory=runtimeRoot.resolve("callarel-report").resolve("benchmark-runtime"); Files.createDirectories(directory); lastExportDirectory=directory; String stamp=started==null?"unknown":started.toString().replace(':','-'); String prefix="benchmark-"+safeRunId()+"-"+stamp; write(directory.resolve(prefix+"-raw.json"), rawJson()); write(directory.resolve(prefix+"-forensics.json"), forensics.toJson()); write(directory.resolve(prefix+"-results.json"), resultsJson()); } catch(IOException ioFailure){ failure=ioFailure; phase=AutomatedBenchmarkPhase.FAILED; return; } phase=AutomatedBenchmarkPhase.COMPLETE;
    }
    /**
     * Leaves phase, scenario, durations and start times untouched; callers set those themselves.
     */
    private void resetMeasurements(){ frames=new FrameTimeEngine(MAX_RAW_SAMPLES); ticks=new ServerTickMetrics(MAX_RAW_SAMPLES); rawFrames=new long[MAX_RAW_SAMPLES]; rawTicks=new long[MAX_RAW_SAMPLES]; rawFrameTimestampsNanos=new long[MAX_RAW_SAMPLES]; forensics=new PerformanceForensicsEngine(MAX_RAW_SAMPLES); warmup=0; measuredFrames=0; measuredTicks=0; failure=null; }
    private void write(Path path,String content) throws IOException { Files.writeString(path,content,StandardCharsets.UTF_8); }
    /**
     * Each array is trimmed to its count; frame timestamps are nanosecond offsets from the
     * measurement start.
     */
    private String rawJson(){ frames.snapshot(); ticks.snapshot(); StringBuilder out=new StringBuilder(4096); out.append("{\"runId\":\"").append(escape(runId)).append("\",\"scenario\":\"").append(escape(scenario)).append("\",\"started\":\"").append(started).append("\",\"frameNanos\":["); appendRaw(out,rawFrames,measuredFrames); out.append("],\"frameTimestampsNanos\":["); appendRaw(out,rawFrameTimestampsNanos,measuredFrames); out.append("],\"serverTickNanos\":["); appendRaw(out,rawTicks,measuredTicks); return out.append("]}\n").toString(); }
    /**
     * Writes comma-separated values with no trailing comma; a count of 0 gives an empty array.
     */
    private static void appendRaw(StringBuilder out, long[] values, int count){ for(int i=0;i<count;i++){ if(i>0) out.append(','); out.append(values[i]); } }
    /**
     * Average, p95 and p99 come from the engine snapshot, while p999 and the "frames" block come
     * from FrameStatistics over the stored durations. valid() runs while the phase is still
     * FINALIZING, so a run that met its limits reports true.
     */
    private String resultsJson(){ FrameTimeSnapshot frame=frames.snapshot(); ServerTickSnapshot tick=ticks.snapshot(); FrameStatistics.Result stats=FrameStatistics.compute(rawFrames,measuredFrames); return "{\"runId\":\""+escape(runId)+"\",\"scenario\":\""+escape(scenario)+"\",\"valid\":"+valid()+",\"measurementDurationMillis\":"+measurementDurationMillis+",\"warmupDurationMillis\":"+warmupDurationMillis+",\"requireServerTicks\":"+requireServerTicks+",\"frames\":"+stats.toJson()+",\"frame\":{\"samples\":"+frame.sampleCount()+",\"averageMs\":"+number(frame.averageFrameTimeMillis())+",\"p95Ms\":"+number(frame.p95FrameTimeMillis())+",\"p99Ms\":"+number(frame.p99FrameTimeMillis())+",\"p999Ms\":"+number(stats.p999Ms())+"},\"serverTick\":{\"samples\":"+tick.sampleCount()+",\"averageMspt\":"+number(tick.averageMspt())+",\"p95Mspt\":"+number(tick.p95Mspt())+"}}\n"; }
    /**
     * NaN and infinities become null, since JSON has no literal for them.
     */
    private static String number(double value){ return Double.isFinite(value)?Double.toString(value):"null"; }
    /**
     * Any character outside letters, digits, '_', '.' and '-' becomes '_': "run 1/a" becomes
     * "run_1_a".
     */
    private String safeRunId(){ return runId.replaceAll("[^A-Za-z0-9_.-]", "_"); }
    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again.
     */
    private static String escape(String value){ return value.replace("\\", "\\\\").replace("\"", "\\\""); }
    public synchronized AutomatedBenchmarkPhase phase(){ return phase; }
    public synchronized int measuredFrames(){ return measuredFrames; }
    public synchronized int measuredTicks(){ return measuredTicks; }
    /**
     * Applies the same frame and tick limits as finishIfDuration, but only in FINALIZING or
     * COMPLETE, so a FAILED run is never valid.
     */
    public synchronized boolean valid(){ boolean ticksReady=!requireServerTicks||measuredTicks>=MEASUREMENT_SAMPLES; return (phase==AutomatedBenchmarkPhase.FINALIZING||phase==AutomatedBenchmarkPhase.COMPLETE)&&measurementDurationMillis>0&&measuredFrames>=MEASUREMENT_SAMPLES&&ticksReady; }
    public synchronized IOException failure(){ return failure; }
    /** Clears a non-active result so a new run can start. */
    public synchronized void reset(){ if(phase==AutomatedBenchmarkPhase.WARMUP||phase==AutomatedBenchmarkPhase.MEASURING||phase==AutomatedBenchmarkPhase.FINALIZING) throw new IllegalStateException("cannot reset an active benchmark"); joinObserved=false; phase=AutomatedBenchmarkPhase.IDLE; resetMeasurements(); }
}
