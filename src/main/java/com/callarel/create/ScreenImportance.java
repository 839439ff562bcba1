/*
 * Importance levels that classify returns and cadence turns into tick intervals.
 */
package com.callarel.create;

public enum ScreenImportance {
    HIGH,
    MEDIUM,
    LOW,
    OFFSCREEN
}
