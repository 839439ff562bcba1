/*
 * Maps server pressure, tick stall level and work mode to a diagnostic work level, checking the
 * rules from most to least severe so the first match wins. For example, HEALTHY pressure with an
 * MS_250 stall gives CORE_ONLY, and ELEVATED pressure with no listed stall gives FULL.
 */
package com.callarel.runtime;

import com.callarel.server.ServerPressureState;
import com.callarel.server.TickStallLevel;

import java.util.Objects;

public final class DiagnosticWorkPolicy {
    public DiagnosticWorkLevel select(ServerPressureState pressure, TickStallLevel stall, CallarelWorkMode workMode) {
        Objects.requireNonNull(pressure, "pressure");
        Objects.requireNonNull(stall, "stall");
        Objects.requireNonNull(workMode, "workMode");
        if (workMode == CallarelWorkMode.PROTECTED || workMode == CallarelWorkMode.SAFE_MODE || stall == TickStallLevel.MS_500) {
            return DiagnosticWorkLevel.STOPPED;
        }
        if (pressure == ServerPressureState.CRITICAL || stall == TickStallLevel.MS_250) {
            return DiagnosticWorkLevel.CORE_ONLY;
        }
        if (pressure == ServerPressureState.OVERLOADED || pressure == ServerPressureState.PRESSURED || stall == TickStallLevel.MS_100) {
            return DiagnosticWorkLevel.REDUCED;
        }
        return DiagnosticWorkLevel.FULL;
    }
}
