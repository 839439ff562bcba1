/*
 * Possible verdicts for an experiment; the controller shown never produces BENEFICIAL.
 */
package com.callarel.experiment;

public enum ExperimentClassification {
    BENEFICIAL,
    NEUTRAL,
    HARMFUL,
    INSUFFICIENT_EVIDENCE
}
