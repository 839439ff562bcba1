/*
 * Profiles a caller can request; the profile engine maps several of them onto others.
 */
package com.callarel.core;

public enum CallarelProfile {
    AUTO,
    ULTRA_LOW_END,
    LOW_END,
    LAPTOP,
    BALANCED,
    PERFORMANCE,
    CUSTOM,
    SAFE,
    STABILITY,
    COMPATIBILITY,
    ADAPTIVE
}
