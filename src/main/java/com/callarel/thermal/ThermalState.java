/*
 * Thermal readings; optional work is allowed only under NORMAL or UNKNOWN.
 */
package com.callarel.thermal;

public enum ThermalState {
    NORMAL,
    WARM,
    HOT,
    CRITICAL,
    UNKNOWN
}
