/*
 * Measures time per category inside the current tick and decides whether optional work may start.
 * The caller runs beginTick() with a start time, then record() for durations, then endTick(),
 * which copies the running breakdown into the last-tick view read by hottest() and
 * lastBreakdown(). allowOptional() weighs the running tick against the previous tick's length, and
 * every method locks on the instance.
 */
package com.callarel.server;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

/** Measures category runtime within a tick and decides whether optional work can still be started safely. */
public final class TickBudgetAnalyzer {
    /**
     * 50 ms expressed in nanoseconds.
     */
    public static final long DEFAULT_BUDGET_NANOS = 50_000_000L;
    private final long budgetNanos;
    private final EnumMap<TickBudgetCategory, Long> current = new EnumMap<>(TickBudgetCategory.class);
    private final EnumMap<TickBudgetCategory, Long> last = new EnumMap<>(TickBudgetCategory.class);
    private long tickStartNanos;
    private long lastTickNanos;
    private long deferredOptional;
    private long allowedOptional;
    private boolean forceDefer;

    public TickBudgetAnalyzer() { this(DEFAULT_BUDGET_NANOS); }
    public TickBudgetAnalyzer(long budgetNanos) {
        if (budgetNanos < 1) throw new IllegalArgumentException("budget must be positive");
        this.budgetNanos = budgetNanos;
    }

    public synchronized void beginTick(long nowNanos) {
        tickStartNanos = nowNanos;
        current.clear();
    }

    public synchronized void record(TickBudgetCategory category, long durationNanos) {
        Objects.requireNonNull(category, "category");
        if (durationNanos < 0) return;
        current.merge(category, durationNanos, Long::sum);
    }

    /**
     * The tick length is clamped to 0 if the end reading comes before the start.
     */
    public synchronized void endTick(long nowNanos) {
        lastTickNanos = Math.max(0, nowNanos - tickStartNanos);
        last.clear();
        last.putAll(current);
    }

    public synchronized void setForceDefer(boolean forceDefer) { this.forceDefer = forceDefer; }

    public synchronized boolean forceDefer() { return forceDefer; }

    /**
     * Work is refused when deferral is forced, when the tick has run past the budget, when this
     * category already used a quarter of the budget, or when the last tick overran. With the
     * default budget, a category at 12.5 ms is refused because 50,000,000 / 4 = 12,500,000 ns.
     * Each call increments exactly one of the two counters.
     */
    public synchronized boolean allowOptional(TickBudgetCategory category, long nowNanos) {
        Objects.requireNonNull(category, "category");
        long elapsed = nowNanos - tickStartNanos;
        long used = current.getOrDefault(category, 0L);
        if (forceDefer || elapsed >= budgetNanos || used >= budgetNanos / 4 || lastTickNanos >= budgetNanos) {
            deferredOptional++;
            return false;
        }
        allowedOptional++;
        return true;
    }

    /**
     * Returns OTHER when the last tick recorded nothing above zero. On a tie the earlier enum
     * constant wins, because only a strictly larger value replaces it.
     */
    public synchronized TickBudgetCategory hottest() {
        TickBudgetCategory hottest = TickBudgetCategory.OTHER;
        long max = 0;
        for (Map.Entry<TickBudgetCategory, Long> entry : last.entrySet()) {
            if (entry.getValue() > max) {
                max = entry.getValue();
                hottest = entry.getKey();
            }
        }
        return hottest;
    }

    public synchronized long lastTickNanos() { return lastTickNanos; }
    public synchronized long deferredOptional() { return deferredOptional; }
    public synchronized long allowedOptional() { return allowedOptional; }
    public synchronized Map<TickBudgetCategory, Long> lastBreakdown() { return Map.copyOf(last); }
}
