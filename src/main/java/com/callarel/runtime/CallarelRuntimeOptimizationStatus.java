package com.callarel.runtime;

/** Execution status of runtime optimisation behaviour. */
public enum CallarelRuntimeOptimizationStatus { NOT_ACTIVE, ACTIVE, PROTECTED, ROLLED_BACK, NOT_VERIFIED, BLOCKED }
