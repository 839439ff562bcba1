/*
 * Builds a diagnostics snapshot from a core plus fresh environment, discovery and hardware
 * captures. It adds a fixed status text stating that no runtime optimization is enabled.
 */
package com.callarel.core;

import com.callarel.environment.EnvironmentDiscovery;
import com.callarel.hardware.HardwareSnapshot;

import java.util.Objects;

public final class CallarelDiagnostics {
    private CallarelDiagnostics() {
    }

    public static DiagnosticsSnapshot capture(CallarelCore core) {
        Objects.requireNonNull(core, "core");
        boolean safeModeEnabled = core.safeMode().isEnabled();
        // The status text must stay non-blank, or the DiagnosticsSnapshot constructor throws.
        return new DiagnosticsSnapshot(
                EnvironmentSnapshot.capture(),
                EnvironmentDiscovery.capture(),
                HardwareSnapshot.capture(),
                core.profile(),
                core.effectiveProfile(),
                safeModeEnabled,
                "DIAGNOSTIC ONLY: no runtime optimization is enabled in Phase 1");
    }
}
