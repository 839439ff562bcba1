/*
 * Names four detail levels; ServerMetricsProvider fills maps only for LEVEL_0 and LEVEL_1.
 */
package com.callarel.telemetry;

public enum MetricLevel {
    LEVEL_0,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3
}
