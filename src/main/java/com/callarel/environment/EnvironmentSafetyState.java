/*
 * Safety verdict per loader; the detector returns only NEOFORGE_SAFE, YOUER_SAFE or UNKNOWN.
 */
package com.callarel.environment;

public enum EnvironmentSafetyState {
    NEOFORGE_SAFE,
    YOUER_SAFE,
    BOTH,
    UNSUPPORTED,
    UNKNOWN
}
