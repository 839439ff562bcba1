/*
 * Outcome of a metric measurement: MEASURED, or one reason it was not.
 */
package com.callarel.diagnostics;

public enum MetricStatus {
    MEASURED,
    NOT_MEASURED,
    NOT_AVAILABLE,
    NOT_SUPPORTED,
    NOT_READY,
    NOT_EVALUABLE,
    FAILED
}
