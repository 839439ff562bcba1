/*
 * Confidence grades PerformanceAttribution derives from sample count, lowest first.
 */
package com.callarel.performance;

public enum PerformanceConfidence {
    LOW,
    MEDIUM,
    HIGH
}
