/*
 * Heap pressure levels from lowest to highest, plus UNAVAILABLE when the heap maximum is unknown.
 */
package com.callarel.memory;

public enum MemoryPressureState {
    NORMAL,
    ELEVATED,
    HIGH,
    CRITICAL,
    UNAVAILABLE
}
