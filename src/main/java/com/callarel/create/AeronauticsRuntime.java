/*
 * Holds one process-wide engine, created when the class loads, and returns that same instance on
 * each call.
 */
package com.callarel.create;

public final class AeronauticsRuntime {
    private static final AeronauticsPerformanceEngine ENGINE = new AeronauticsPerformanceEngine();
    private AeronauticsRuntime() {}
    public static AeronauticsPerformanceEngine engine() { return ENGINE; }
}
