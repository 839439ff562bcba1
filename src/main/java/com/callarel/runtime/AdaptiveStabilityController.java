/*
 * Turns a stream of server pressure readings into work-mode changes on a shared
 * ZeroWorkController. It acts only after the same pressure has been seen several times in a row
 * and a cooldown has passed since its last change. CRITICAL and OVERLOADED switch to protected
 * mode, HEALTHY and RECOVERING switch back to normal, and other states leave the mode as it is.
 */
package com.callarel.runtime;

import com.callarel.server.ServerPressureState;

import java.util.Objects;

public final class AdaptiveStabilityController {
    private final ZeroWorkController workController;
    private final int requiredPressureSamples;
    private final long cooldownNanos;
    private ServerPressureState lastPressure = ServerPressureState.UNKNOWN;
    private int pressureSamples;
    /**
     * Long.MIN_VALUE marks that no transition has happened yet, so the first transition skips the
     * cooldown check.
     */
    private long lastTransitionNanos = Long.MIN_VALUE;

    public AdaptiveStabilityController(ZeroWorkController workController, int requiredPressureSamples, long cooldownNanos) {
        this.workController = Objects.requireNonNull(workController, "workController");
        if (requiredPressureSamples < 1 || cooldownNanos < 0L) {
            throw new IllegalArgumentException("invalid stability limits");
        }
        this.requiredPressureSamples = requiredPressureSamples;
        this.cooldownNanos = cooldownNanos;
    }

    public synchronized CallarelWorkMode observe(ServerPressureState pressure, long nowNanos) {
        Objects.requireNonNull(pressure, "pressure");
        if (pressure == lastPressure) {
            pressureSamples++;
        } else {
            lastPressure = pressure;
            pressureSamples = 1;
        }
        // Example: with 3 required samples, a cooldown of 1000 and CRITICAL seen at 0, 10 and 20,
        // the third call enters protected mode. The count keeps rising, so later CRITICAL calls
        // re-enter it once 1000 has passed since the last transition.
        if (pressureSamples < requiredPressureSamples || lastTransitionNanos != Long.MIN_VALUE
                && nowNanos - lastTransitionNanos < cooldownNanos) {
            return workController.mode();
        }
        if (pressure == ServerPressureState.CRITICAL || pressure == ServerPressureState.OVERLOADED) {
            workController.enterProtected("server pressure=" + pressure);
            lastTransitionNanos = nowNanos;
        } else if (pressure == ServerPressureState.HEALTHY || pressure == ServerPressureState.RECOVERING) {
            workController.resumeNormal();
            lastTransitionNanos = nowNanos;
        }
        return workController.mode();
    }
}
