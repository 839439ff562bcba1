/*
 * Immutable physical and heap memory figures in bytes, where -1 marks a value that could not be
 * read; availability must be non-null.
 */
package com.callarel.hardware;

import java.util.Objects;

public record MemorySnapshot(
    long totalPhysicalBytes,
    long availablePhysicalBytes,
    long maxHeapBytes,
    long committedHeapBytes,
    HardwareAvailability availability
) {
    public MemorySnapshot {
        availability = Objects.requireNonNull(availability, "availability");
        validateBytes(totalPhysicalBytes, "totalPhysicalBytes");
        validateBytes(availablePhysicalBytes, "availablePhysicalBytes");
        validateBytes(maxHeapBytes, "maxHeapBytes");
        validateBytes(committedHeapBytes, "committedHeapBytes");
    }

    private static void validateBytes(long value, String name) {
        // Only values below -1 are rejected, so 0 and -1 pass, while -2 throws with the field name
        // in the message.
        if (value < -1L) {
            throw new IllegalArgumentException(name + " must be -1 or non-negative");
        }
    }
}
