/*
 * Provides the one engine shared by the render hook and cadence action.
 */
package com.callarel.create;

public final class CreateRuntime {
    private static final CreatePerformanceEngine ENGINE = new CreatePerformanceEngine();
    private CreateRuntime() {}
    public static CreatePerformanceEngine engine() { return ENGINE; }
}
