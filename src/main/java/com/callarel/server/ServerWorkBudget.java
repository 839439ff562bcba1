/*
 * Counts the units of work admitted per category in the current tick against a fixed limit per
 * category. beginTick() resets the counts, tryAcquire() admits one unit while the count is under
 * the limit, and used() and snapshot() read the counts, all under the instance lock.
 */
package com.callarel.server;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** Deterministic per-category tick budget. Callers must acquire every category they want to admit. */
public final class ServerWorkBudget {
    private final EnumMap<WorkloadCategory, Integer> limits = new EnumMap<>(WorkloadCategory.class);
    private final EnumMap<WorkloadCategory, Integer> used = new EnumMap<>(WorkloadCategory.class);

    /**
     * A null key, a null value or a negative limit in the map rejects it with
     * IllegalArgumentException.
     */
    public ServerWorkBudget(Map<WorkloadCategory, Integer> limits) {
        for (Map.Entry<WorkloadCategory, Integer> entry : Objects.requireNonNull(limits, "limits").entrySet()) {
            if (entryValid(entry)) this.limits.put(entry.getKey(), entry.getValue());
            else throw new IllegalArgumentException("work limits must be non-negative");
        }
    }

    public synchronized void beginTick() {
        used.clear();
    }

    /**
     * A category with no configured limit falls back to 0 and is never admitted. With a limit of
     * 2, the first two calls in a tick return true and the third returns false until beginTick().
     */
    public synchronized boolean tryAcquire(WorkloadCategory category) {
        Objects.requireNonNull(category, "category");
        int limit = limits.getOrDefault(category, 0);
        int current = used.getOrDefault(category, 0);
        if (current >= limit) return false;
        used.put(category, current + 1);
        return true;
    }

    public synchronized int used(WorkloadCategory category) {
        return used.getOrDefault(Objects.requireNonNull(category, "category"), 0);
    }

    /**
     * Categories not acquired this tick are absent from the copy rather than shown as 0.
     */
    public synchronized Map<WorkloadCategory, Integer> snapshot() {
        return Map.copyOf(used);
    }

    private static boolean entryValid(Map.Entry<WorkloadCategory, Integer> entry) {
        return entry.getKey() != null && entry.getValue() != null && entry.getValue() >= 0;
    }
}
