/*
 * States a benchmark run passes through, from idle to complete, failed or rollback.
 */
package com.callarel.benchmark;

public enum BenchmarkLifecycleState { IDLE, LAUNCHING, LOADING, CONNECTING, WORLD_READY, WARMUP, MEASURING, FINISHING, COMPLETE, FAILED, ROLLBACK }
