/*
 * Mod loader that RuntimeEnvironmentDetector identifies from system properties.
 */
package com.callarel.environment;

public enum RuntimeEnvironment {
    NEOFORGE,
    YOUER,
    UNKNOWN
}
