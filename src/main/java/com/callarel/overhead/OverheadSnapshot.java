/*
 * Values copied out by OverheadAccountant.snapshot: per-category and overall nanos, count and
 * budget flag.
 */
package com.callarel.overhead;

import java.util.Map;

public record OverheadSnapshot(
        Map<OverheadCategory, Long> nanosByCategory,
        long totalNanos,
        long observationCount,
        boolean budgetExceeded
) {
}
