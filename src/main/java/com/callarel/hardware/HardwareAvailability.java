/*
 * Marks whether a hardware reading was obtained or left unknown.
 */
package com.callarel.hardware;

public enum HardwareAvailability {
    AVAILABLE,
    UNKNOWN
}
