/*
 * Holds the user-chosen profile and a safe-mode controller, and resolves the profile actually in
 * force. That profile is STABILITY whenever the controller reports safe mode enabled, and the
 * chosen one otherwise.
 */
package com.callarel.core;

import java.util.Objects;

public final class CallarelCore {
    private final SafeModeController safeMode;
    /**
     * Guarded by this object's monitor; profile(), setProfile() and effectiveProfile() all
     * synchronize.
     */
    private CallarelProfile profile;

    private CallarelCore(CallarelProfile profile, SafeModeController safeMode) {
        this.profile = Objects.requireNonNull(profile, "profile");
        this.safeMode = Objects.requireNonNull(safeMode, "safeMode");
    }

    public static CallarelCore createDefault() {
        return new CallarelCore(CallarelProfile.BALANCED, new SafeModeController(false));
    }

    public synchronized CallarelProfile profile() {
        return profile;
    }

    /**
     * A null profile throws and leaves the previous profile in place.
     */
    public synchronized void setProfile(CallarelProfile profile) {
        this.profile = Objects.requireNonNull(profile, "profile");
    }

    public SafeModeController safeMode() {
        return safeMode;
    }

    public synchronized CallarelProfile effectiveProfile() {
        return safeMode.isEnabled() ? CallarelProfile.STABILITY : profile;
    }
}
