/*
 * Immutable bundle holding one diagnostics capture: the environment, discovery and hardware
 * snapshots, the configured and effective profiles, the safe-mode flag and a status text.
 */
package com.callarel.core;

import com.callarel.environment.EnvironmentDiscoverySnapshot;
import com.callarel.hardware.HardwareSnapshot;

public record DiagnosticsSnapshot(
        EnvironmentSnapshot environment,
        EnvironmentDiscoverySnapshot discoveredEnvironment,
        HardwareSnapshot hardware,
        CallarelProfile configuredProfile,
        CallarelProfile effectiveProfile,
        boolean safeModeEnabled,
        String optimizationStatus) {

    public DiagnosticsSnapshot {
        // Only the status text is checked, and whitespace-only text counts as blank and is
        // rejected.
        if (optimizationStatus == null || optimizationStatus.isBlank()) {
            throw new IllegalArgumentException("optimizationStatus must not be blank");
        }
    }
}
