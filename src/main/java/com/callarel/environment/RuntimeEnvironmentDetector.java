/*
 * Identifies the loader from whichever version system property is non-empty, and maps the result
 * to a safety state.
 */
package com.callarel.environment;

public final class RuntimeEnvironmentDetector {

    private RuntimeEnvironmentDetector() {
    }

    public static RuntimeEnvironment detect() {
        // This check runs before neoforge.version, so a process that sets both is reported as
        // YOUER.
        if (!property("youer.version").isEmpty()) {
            return RuntimeEnvironment.YOUER;
        }
        if (!property("neoforge.version").isEmpty()) {
            return RuntimeEnvironment.NEOFORGE;
        }
        return RuntimeEnvironment.UNKNOWN;
    }

    public static EnvironmentSafetyState safetyState() {
        return switch (detect()) {
            case NEOFORGE -> EnvironmentSafetyState.NEOFORGE_SAFE;
            case YOUER -> EnvironmentSafetyState.YOUER_SAFE;
            case UNKNOWN -> EnvironmentSafetyState.UNKNOWN;
        };
    }

    private static String property(String key) {
        try {
            // Missing or security-blocked properties read as empty, which detect treats as absent.
            return System.getProperty(key, "");
        } catch (SecurityException inaccessible) {
            return "";
        }
    }
}
