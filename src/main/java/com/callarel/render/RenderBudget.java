/*
 * Accumulates render time in nanoseconds per category. Every category is pre-filled with zero, so
 * lookups of a known category return a value and totals cover all of them. All methods lock the
 * instance, and snapshot hands out an unmodifiable copy that later records do not change.
 */
package com.callarel.render;

import java.util.EnumMap;
import java.util.Map;

public final class RenderBudget {
    private final EnumMap<Category, Long> nanos = new EnumMap<>(Category.class);

    public RenderBudget() {
        for (Category category : Category.values()) {
            nanos.put(category, 0L);
        }
    }

    public synchronized void record(Category category, long durationNanos) {
        // Negative durations are refused, and zero is accepted without changing the sum.
        if (durationNanos < 0) {
            throw new IllegalArgumentException("durationNanos must be non-negative");
        }
        nanos.merge(category, durationNanos, Long::sum);
    }

    public synchronized long nanos(Category category) {
        return nanos.get(category);
    }

    public synchronized long totalNanos() {
        return nanos.values().stream().mapToLong(Long::longValue).sum();
    }

    public synchronized Map<Category, Long> snapshot() {
        return Map.copyOf(nanos);
    }

    /**
     * Resets values in place rather than clearing, so every category keeps an entry.
     */
    public synchronized void reset() {
        for (Category category : Category.values()) {
            nanos.put(category, 0L);
        }
    }

    public enum Category {
        VANILLA,
        SODIUM,
        IRIS,
        CREATE,
        FLYWHEEL,
        AERONAUTICS,
        ENTITY,
        PARTICLE,
        CALLAREL,
        UNKNOWN
    }
}
