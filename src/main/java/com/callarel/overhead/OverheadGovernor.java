/*
 * Holds a back-off flag that each observe call overwrites from a single duration, so one in-budget
 * observation clears an earlier back-off.
 */
package com.callarel.overhead;

public final class OverheadGovernor {
    private final long budgetNanos;
    private boolean backedOff;

    public OverheadGovernor(long budgetNanos) {
        if (budgetNanos <= 0) {
            throw new IllegalArgumentException("budgetNanos must be positive");
        }
        this.budgetNanos = budgetNanos;
    }

    public synchronized void observe(long elapsedNanos) {
        if (elapsedNanos < 0) {
            throw new IllegalArgumentException("elapsedNanos must not be negative");
        }
        // Strictly greater: a duration equal to the budget does not trigger back-off.
        backedOff = elapsedNanos > budgetNanos;
    }

    public synchronized boolean shouldBackOff() {
        return backedOff;
    }

    public long budgetNanos() {
        return budgetNanos;
    }
}
