/*
 * Phases of an automated benchmark run, ending in COMPLETE or FAILED.
 */
package com.callarel.benchmark;

public enum AutomatedBenchmarkPhase { IDLE, WARMUP, MEASURING, FINALIZING, COMPLETE, FAILED }
