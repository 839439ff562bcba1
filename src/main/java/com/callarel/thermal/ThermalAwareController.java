/*
 * Holds the last observed thermal state and whether optional work may run. Every read and write
 * synchronizes on the instance, so the two fields always change together.
 */
package com.callarel.thermal;

import java.util.Objects;

public final class ThermalAwareController {
    private ThermalState state = ThermalState.UNKNOWN;
    private boolean optionalWorkEnabled = true;

    public synchronized ThermalState state() {
        return state;
    }

    public synchronized void observe(final ThermalState observed) {
        state = Objects.requireNonNull(observed, "observed");
        // Optional work stays on only for NORMAL or UNKNOWN; WARM, HOT and CRITICAL switch it off.
        optionalWorkEnabled = observed == ThermalState.NORMAL || observed == ThermalState.UNKNOWN;
    }

    public synchronized boolean optionalWorkEnabled() {
        return optionalWorkEnabled;
    }

    public synchronized void reset() {
        state = ThermalState.UNKNOWN;
        optionalWorkEnabled = true;
    }
}
