/*
 * Ordered cost levels a setting can carry, used in the settings metadata.
 */
package com.callarel.config;

public enum PerformanceImpact { NONE, LOW, MEDIUM, HIGH }
