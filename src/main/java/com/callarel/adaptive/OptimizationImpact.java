/*
 * Outcome labels recorded for an optimization module, from untested to quarantined.
 */
package com.callarel.adaptive;

public enum OptimizationImpact { NOT_TESTED, OBSERVING, BENEFICIAL, NEUTRAL, HARMFUL, ROLLED_BACK, QUARANTINED }
