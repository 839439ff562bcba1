/*
 * An immutable record that bundles one runtime snapshot: work mode and its reason, overhead,
 * server health with a protect flag, environment safety, optimization state and impact, and the
 * incident count.
 */
package com.callarel.diagnostics;

import com.callarel.adaptive.OptimizationImpact;
import com.callarel.adaptive.OptimizationModuleState;
import com.callarel.environment.EnvironmentSafetyState;
import com.callarel.overhead.OverheadSnapshot;
import com.callarel.runtime.CallarelWorkMode;
import com.callarel.server.ServerHealthState;

public record CallarelRuntimeDiagnostics(CallarelWorkMode workMode, String workModeReason, OverheadSnapshot overhead,
        ServerHealthState serverHealth, boolean serverProtect, EnvironmentSafetyState environmentSafety,
        OptimizationModuleState optimizationState, OptimizationImpact optimizationImpact, int incidentCount) {}
