/*
 * Named settings profiles that a benchmark run can be measured under.
 */
package com.callarel.benchmark;

public enum BenchmarkProfile { CALLAREL_DISABLED, CALLAREL_IDLE, SAFE, BALANCED, PERFORMANCE, ULTRA_LOW_END, LOW_END, LAPTOP, CUSTOM, DIAGNOSTICS }
