/*
 * Contract for sources that return named metric values for a requested detail level.
 */
package com.callarel.telemetry;

import java.util.Map;

public interface MetricProvider {
    Map<String, Object> collectMetrics(MetricLevel level);
}
