/*
 * Turns a requested profile and a hardware class into a snapshot of the active profile and its
 * policy. AUTO follows the hardware class only when runtime evidence is present. Other requests
 * are normalized, with SAFE, STABILITY and COMPATIBILITY collapsed to BALANCED. The active profile
 * then picks a policy of work level, minimum samples and a conservative flag.
 */
package com.callarel.core;

import java.util.Objects;

public final class CallarelProfileEngine {
    public enum HardwareClass { ULTRA_LOW_END, LOW_END, LAPTOP, STANDARD }

    public ProfileSnapshot select(CallarelProfile requested, HardwareClass hardware, boolean runtimeEvidence) {
        Objects.requireNonNull(requested, "requested");
        Objects.requireNonNull(hardware, "hardware");
        // Normalized results are not resolved again. So ADAPTIVE becomes active AUTO and gets the
        // default policy (2, 100, true).
        CallarelProfile active = requested == CallarelProfile.AUTO ? autoProfile(hardware, runtimeEvidence) : normalize(requested);
        return new ProfileSnapshot(requested, active, policyFor(active), runtimeEvidence);
    }

    private static CallarelProfile autoProfile(HardwareClass hardware, boolean runtimeEvidence) {
        // Without evidence the hardware class is ignored: AUTO with LAPTOP and false gives
        // BALANCED.
        if (!runtimeEvidence) return CallarelProfile.BALANCED;
        // Maps the detected hardware class to its matching policy tier.
        return switch (hardware) {
            case ULTRA_LOW_END -> CallarelProfile.ULTRA_LOW_END;
            case LOW_END -> CallarelProfile.LOW_END;
            case LAPTOP -> CallarelProfile.LAPTOP;
            case STANDARD -> CallarelProfile.BALANCED;
        };
    }

    private static CallarelProfile normalize(CallarelProfile profile) {
        return switch (profile) {
            case SAFE, STABILITY, COMPATIBILITY -> CallarelProfile.BALANCED;
            case ADAPTIVE -> CallarelProfile.AUTO;
            default -> profile;
        };
    }

    private static ProfilePolicy policyFor(CallarelProfile profile) {
        return switch (profile) {
            case ULTRA_LOW_END -> new ProfilePolicy(1, 25, true);
            case LOW_END -> new ProfilePolicy(2, 50, true);
            case LAPTOP -> new ProfilePolicy(2, 75, true);
            case PERFORMANCE -> new ProfilePolicy(4, 200, false);
            case CUSTOM -> new ProfilePolicy(2, 100, false);
            // Reached by BALANCED and by AUTO that came from ADAPTIVE.
            default -> new ProfilePolicy(2, 100, true);
        };
    }

    public record ProfileSnapshot(CallarelProfile requested, CallarelProfile active, ProfilePolicy policy, boolean runtimeEvidence) {
        /**
         * runtimeEvidence is the flag as passed in, kept even when the request was not AUTO.
         */
        public ProfileSnapshot { Objects.requireNonNull(requested, "requested"); Objects.requireNonNull(active, "active"); Objects.requireNonNull(policy, "policy"); }
    }

    public record ProfilePolicy(int optionalWorkLevel, int minimumSamples, boolean conservative) {
        public ProfilePolicy {
            // Level must be 0 to 4 and samples at least 1; every policy built in policyFor passes.
            if (optionalWorkLevel < 0 || optionalWorkLevel > 4 || minimumSamples < 1) throw new IllegalArgumentException("invalid profile policy");
        }
    }
}
