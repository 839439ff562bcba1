package com.callarel.benchmark;

/** Benchmark execution state. */
public enum BenchmarkValidationStatus { NOT_STARTED, WARMUP, MEASUREMENT, COMPLETED, CANCELLED, NOT_VERIFIED }
