/*
 * Keeps the most recent Flywheel backend sample behind one monitor. observe replaces the sample
 * and latest reads it, and both synchronize on the observer so a reader never sees a half-built
 * sample. Until the first observe, latest returns the UNKNOWN placeholder.
 */
package com.callarel.compatibility;

import java.util.Objects;

/** Holds the latest observed Flywheel backend sample. */
public final class FlywheelBackendObserver {
    private Observation latest = Observation.unknown();

    public synchronized Observation observe(String requested, String selected, String fallback,
                                            String fallbackReason, boolean shaderActive,
                                            boolean sodiumPresent, boolean irisPresent,
                                            boolean sablePresent, boolean aeronauticsPresent) {
        // All four strings are null-checked before assignment, so a null argument throws and
        // leaves the previous sample in place.
        latest = new Observation(required(requested), required(selected), required(fallback),
                required(fallbackReason), shaderActive, sodiumPresent, irisPresent,
                sablePresent, aeronauticsPresent);
        return latest;
    }
    public synchronized Observation latest() { return latest; }
    private static String required(String value) { return Objects.requireNonNull(value, "backend value"); }
    public record Observation(String requested, String selected, String fallback, String fallbackReason,
                              boolean shaderActive, boolean sodiumPresent, boolean irisPresent,
                              boolean sablePresent, boolean aeronauticsPresent) {
        /**
         * Placeholder for "no sample yet", with every string "UNKNOWN" except the reason
         * "NOT_MEASURED" and every flag false.
         */
        public static Observation unknown() {
            return new Observation("UNKNOWN","UNKNOWN","UNKNOWN","NOT_MEASURED",
                    false,false,false,false,false);
        }
    }
}
