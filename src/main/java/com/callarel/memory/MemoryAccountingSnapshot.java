/*
 * Counts of resource usage at one moment, checked by MemoryLeakGuard.
 */
package com.callarel.memory;

public record MemoryAccountingSnapshot(
        int queueSize,
        int cacheSize,
        int historySize,
        int threadCount,
        long taskCount,
        long referenceCount
) {
}
