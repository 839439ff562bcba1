/*
 * Process-wide static holder for the active settings. apply() validates through a private store
 * and publishes the result to a volatile field. Readers such as enabled() then see the latest
 * settings without locking, starting from SAFE_DEFAULTS.
 */
package com.callarel.config;

public final class CallarelSettingsRuntime {
    private static final CallarelSettingsStore STORE = new CallarelSettingsStore();
    private static volatile CallarelSettings current = CallarelSettings.SAFE_DEFAULTS;

    private CallarelSettingsRuntime() {
    }

    public static CallarelSettings current() {
        return current;
    }

    public static boolean enabled() {
        return current.enabled();
    }

    public static boolean frameMetricsEnabled() {
        return current.frameMetricsEnabled();
    }

    public static CallarelSettings apply(CallarelSettings settings) {
        CallarelSettings validated = STORE.apply(settings);
        current = validated;
        return validated;
    }
}
