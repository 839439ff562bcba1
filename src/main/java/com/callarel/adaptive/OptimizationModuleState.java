/*
 * Lifecycle states an optimization module can be placed in.
 */
package com.callarel.adaptive;

public enum OptimizationModuleState { ENABLED, DISABLED, CANDIDATE, OBSERVING, EXPERIMENTAL, ACTIVE, PROTECTED, QUARANTINED, ROLLED_BACK }
