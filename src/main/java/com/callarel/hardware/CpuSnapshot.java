/*
 * Immutable CPU description whose constructor replaces a null or blank vendor and model with
 * UNKNOWN, requires a non-null availability and rejects a negative processor count, while zero is
 * accepted.
 */
package com.callarel.hardware;

import java.util.Objects;

public record CpuSnapshot(
    String vendor,
    String model,
    int logicalProcessors,
    HardwareAvailability availability
) {
    public static final String UNKNOWN = "UNKNOWN";

    public CpuSnapshot {
        vendor = normalize(vendor);
        model = normalize(model);
        availability = Objects.requireNonNull(availability, "availability");
        if (logicalProcessors < 0) {
            throw new IllegalArgumentException("logicalProcessors must not be negative");
        }
    }

    private static String normalize(String value) {
        return value == null || value.isBlank() ? UNKNOWN : value;
    }
}
