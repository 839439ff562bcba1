/*
 * Immutable record for one interaction hypothesis: which mod or pair it concerns, how strongly it
 * is supported, which subsystem and metric it touches, and who is responsible.
 */
package com.callarel.compatibility;

import java.util.Objects;

public record ModInteraction(
        String modId,
        InteractionClassification classification,
        String subsystem,
        String evidence,
        String affectedMetric,
        String observedMeasurement,
        String confidence,
        String reason,
        String responsibility
) {
    /**
     * Every component is required, so empty fields must be passed as explicit strings such as
     * "UNKNOWN" instead of null.
     */
    public ModInteraction {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(classification, "classification");
        Objects.requireNonNull(subsystem, "subsystem");
        Objects.requireNonNull(evidence, "evidence");
        Objects.requireNonNull(affectedMetric, "affectedMetric");
        Objects.requireNonNull(observedMeasurement, "observedMeasurement");
        Objects.requireNonNull(confidence, "confidence");
        Objects.requireNonNull(reason, "reason");
        Objects.requireNonNull(responsibility, "responsibility");
    }
}
