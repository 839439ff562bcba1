/*
 * Categories under which OverheadAccountant keys its per-category nanosecond totals.
 */
package com.callarel.overhead;

public enum OverheadCategory {
    FRAME,
    SERVER_TICK,
    SCHEDULER,
    MEMORY_MONITOR,
    BACKGROUND,
    SYNCHRONIZATION
}
