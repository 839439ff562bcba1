/*
 * Reports heap pressure by comparing used heap bytes with absolute warning and critical
 * thresholds. It damps the result: a new state is reported only after observe() has seen it on
 * samplesRequired consecutive calls. Each observe() samples the heap once, while currentState()
 * and isUnderPressure() only read the last reported state. createDefault() derives both thresholds
 * from the heap maximum. Unlike MemoryPressure, an undefined heap maximum makes every observation
 * NORMAL rather than UNAVAILABLE.
 */
package com.callarel.memory;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public final class MemoryPressureMonitor {

    /**
     * ELEVATED begins at 70% of this value; HIGH begins at the value itself.
     */
    private final long warningThresholdBytes;
    private final long criticalThresholdBytes;
    private final int samplesRequired;

    /**
     * The state last reported to callers, which changes only through the damping logic in
     * observe().
     */
    private MemoryPressureState lastState;
    /**
     * The most recent raw reading whose consecutive occurrences pressureSamples counts.
     */
    private MemoryPressureState candidateState;
    private int pressureSamples;
    private long lastTransitionNanos;
    private long lastGCCount;
    private long totalGCPauseMillis;
    private long gcPauseCount;

    public MemoryPressureMonitor(long warningThresholdBytes,
                                 long criticalThresholdBytes,
                                 int samplesRequired) {
        // Critical must be strictly above warning, so the CRITICAL and HIGH bands never collapse
        // into one.
        if (
                warningThresholdBytes <= 0
                        || criticalThresholdBytes <= warningThresholdBytes
        ) {
            throw new IllegalArgumentException(
                    "invalid thresholds"
            );
        }
        if (samplesRequired < 1) {
            throw new IllegalArgumentException(
                    "samples must be positive"
            );
        }

        this.warningThresholdBytes = warningThresholdBytes;
        this.criticalThresholdBytes = criticalThresholdBytes;
        this.samplesRequired = samplesRequired;
        this.lastState = MemoryPressureState.NORMAL;
        this.candidateState = MemoryPressureState.NORMAL;
        this.lastGCCount = currentGCCount();
    }

    public synchronized MemoryPressureState observe() {
        MemoryUsage heap =
                ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();

        long used = heap.getUsed();
        long max = heap.getMax();

        MemoryPressureState detected;

        // Example: with warning 500 MB and critical 800 MB, 400 MB used is at least 350 MB (500 ×
        // 0.7) and gives ELEVATED, 600 MB gives HIGH, and 900 MB gives CRITICAL.
        if (
                max > 0
                        && used >= criticalThresholdBytes
        ) {
            detected = MemoryPressureState.CRITICAL;
        } else if (
                max > 0
                        && used >= warningThresholdBytes
        ) {
            detected = MemoryPressureState.HIGH;
        } else if (
                max > 0
                        && used >= warningThresholdBytes * 0.7
        ) {
            detected = MemoryPressureState.ELEVATED;
        } else {
            detected = MemoryPressureState.NORMAL;
        }

        long currentGCCount = currentGCCount();

        if (currentGCCount > lastGCCount) {
            lastGCCount = currentGCCount;
        }

        // A new state is only reported after it was seen samplesRequired times in a row.
        if (detected == candidateState) {
            pressureSamples++;
        } else {
            candidateState = detected;
            pressureSamples = 1;
        }

        // Example: with samplesRequired 3, starting from NORMAL, three HIGH readings return
        // NORMAL, NORMAL, HIGH. Any different reading in between restarts the count at 1. A
        // samplesRequired of 1 reports every change at once.
        if (
                pressureSamples >= samplesRequired
                        && detected != lastState
        ) {
            lastState = detected;
            lastTransitionNanos = System.nanoTime();
            // The candidate now equals lastState, and a reading equal to lastState cannot trigger
            // a transition, so restarting the count only matters once a different reading arrives.
            pressureSamples = 0;
        }

        return lastState;
    }

    public synchronized MemoryPressureState currentState() {
        return lastState;
    }

    /**
     * ELEVATED does not count as pressure; only HIGH and CRITICAL do.
     */
    public synchronized boolean isUnderPressure() {
        return lastState == MemoryPressureState.HIGH
                || lastState == MemoryPressureState.CRITICAL;
    }

    /**
     * Sums the collection counts of every garbage collector the platform reports.
     */
    private static long currentGCCount() {
        long count = 0L;

        for (
                GarbageCollectorMXBean bean :
                ManagementFactory.getGarbageCollectorMXBeans()
        ) {
            count += bean.getCollectionCount();
        }

        return count;
    }

    /**
     * Sets warning to half the maximum heap and critical to 80% of it, with three consecutive
     * samples required. For example, a 4 GiB maximum gives warning 2 GiB, critical about 3.2 GiB,
     * and ELEVATED from about 1.4 GiB. If the maximum is undefined (-1), -1 / 2 is 0, so the
     * constructor throws IllegalArgumentException.
     */
    public static MemoryPressureMonitor createDefault() {
        long maxHeap =
                ManagementFactory.getMemoryMXBean()
                        .getHeapMemoryUsage()
                        .getMax();

        return new MemoryPressureMonitor(
                maxHeap / 2,
                (long) (maxHeap * 0.80),
                3
        );
    }
}
