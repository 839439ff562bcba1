/*
 * Accumulates nanosecond overhead per category along with a running total and an observation
 * count. All three are updated under the instance lock, so record, snapshot and reset see
 * consistent values. Sums saturate at Long.MAX_VALUE rather than wrapping. A snapshot copies the
 * map and flags the budget only when the total is strictly above it.
 */
package com.callarel.overhead;

import java.util.EnumMap;
import java.util.Map;

public final class OverheadAccountant {
    private final long budgetNanos;
    private final EnumMap<OverheadCategory, Long> totals = new EnumMap<>(OverheadCategory.class);
    private long observations;
    private long totalNanos;

    public OverheadAccountant(long budgetNanos) {
        if (budgetNanos <= 0) {
            throw new IllegalArgumentException("budgetNanos must be positive");
        }
        this.budgetNanos = budgetNanos;
    }

    public synchronized void record(OverheadCategory category, long elapsedNanos) {
        if (elapsedNanos < 0) {
            throw new IllegalArgumentException("elapsedNanos must not be negative");
        }
        long current = totals.getOrDefault(category, 0L);
        totals.put(category, saturatingAdd(current, elapsedNanos));
        totalNanos = saturatingAdd(totalNanos, elapsedNanos);
        observations = saturatingAdd(observations, 1L);
    }

    public synchronized OverheadSnapshot snapshot() {
        return new OverheadSnapshot(Map.copyOf(totals), totalNanos, observations, totalNanos > budgetNanos);
    }

    public synchronized void reset() {
        totals.clear();
        totalNanos = 0L;
        observations = 0L;
    }

    private static long saturatingAdd(long left, long right) {
        // Written as a subtraction so the check itself cannot overflow; both operands are
        // non-negative here, e.g. left = MAX - 5 and right = 10 yields MAX.
        if (Long.MAX_VALUE - left < right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }
}
