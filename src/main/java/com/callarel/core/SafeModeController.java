package com.callarel.core;

/**
 * Whether safe mode is on; while it is, the core reports STABILITY as the effective profile.
 */
public final class SafeModeController {
    /**
     * Fixed when constructed, so safe mode never changes for this instance.
     */
    private final boolean enabled;

    public SafeModeController(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
