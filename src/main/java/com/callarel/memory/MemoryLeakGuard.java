/*
 * Checks a MemoryAccountingSnapshot against fixed upper limits for queue, cache, history, thread
 * and task counts. It answers false as soon as any one count exceeds its limit.
 */
package com.callarel.memory;

public final class MemoryLeakGuard {

    private final int maxQueueSize;
    private final int maxCacheSize;
    private final int maxHistorySize;
    private final int maxThreadCount;
    private final long maxTaskCount;

    public MemoryLeakGuard(int maxQueueSize,
                           int maxCacheSize,
                           int maxHistorySize,
                           int maxThreadCount,
                           long maxTaskCount) {
        // Every limit must be at least 1, so an empty snapshot always passes.
        if (
                maxQueueSize < 1
                        || maxCacheSize < 1
                        || maxHistorySize < 1
                        || maxThreadCount < 1
                        || maxTaskCount < 1L
        ) {
            throw new IllegalArgumentException(
                    "memory limits must be positive"
            );
        }

        this.maxQueueSize = maxQueueSize;
        this.maxCacheSize = maxCacheSize;
        this.maxHistorySize = maxHistorySize;
        this.maxThreadCount = maxThreadCount;
        this.maxTaskCount = maxTaskCount;
    }

    /**
     * Each limit is inclusive, so a count equal to its maximum still passes. referenceCount is
     * never checked, and a null snapshot throws NullPointerException at the first accessor.
     */
    public boolean withinBounds(MemoryAccountingSnapshot snapshot) {
        return snapshot.queueSize() <= maxQueueSize
                && snapshot.cacheSize() <= maxCacheSize
                && snapshot.historySize() <= maxHistorySize
                && snapshot.threadCount() <= maxThreadCount
                && snapshot.taskCount() <= maxTaskCount;
    }
}
