/*
 * Phases of a benchmark, ending in completed or cancelled.
 */
package com.callarel.benchmark;

public enum BenchmarkPhase { IDLE, WARMUP, MEASUREMENT, COMPLETED, CANCELLED }
