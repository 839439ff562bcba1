/*
 * Holds a single analyzer with the default budget, shared by every caller in the process.
 */
package com.callarel.server;

/** Process-wide shared budget analyzer. */
public final class TickBudgetRuntime {
    private static final TickBudgetAnalyzer ANALYZER = new TickBudgetAnalyzer();
    private TickBudgetRuntime() {}
    public static TickBudgetAnalyzer analyzer() { return ANALYZER; }
}
