/*
 * Classifies current heap use into fixed bands by the ratio of used heap to maximum heap, as
 * reported by the platform memory MXBean.
 */
package com.callarel.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public final class MemoryPressure {

    private MemoryPressure() {
    }

    public static MemoryPressureState detect() {
        MemoryUsage usage =
                ManagementFactory.getMemoryMXBean()
                        .getHeapMemoryUsage();

        // getMax() returns -1 when the maximum is undefined; that case maps to UNAVAILABLE instead
        // of being used as a divisor.
        if (usage == null || usage.getMax() <= 0L) {
            return MemoryPressureState.UNAVAILABLE;
        }

        double ratio =
                (double) usage.getUsed()
                        / usage.getMax();

        // Bands are tested from the highest down, so a ratio of 0.90 fails the 0.95 test and lands
        // on HIGH.
        if (ratio >= 0.95d) {
            return MemoryPressureState.CRITICAL;
        }
        if (ratio >= 0.85d) {
            return MemoryPressureState.HIGH;
        }
        if (ratio >= 0.70d) {
            return MemoryPressureState.ELEVATED;
        }

        return MemoryPressureState.NORMAL;
    }
}
