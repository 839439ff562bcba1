package com.callarel.diagnostics;

import java.time.Instant;

/**
 * The span of time a metric's samples were taken in.
 */
public record MeasurementWindow(Instant start, Instant end) {
}
