/*
 * Immutable GPU description; the constructor turns a null or blank vendor, model and renderer into
 * UNKNOWN and throws NullPointerException when availability is null.
 */
package com.callarel.hardware;

import java.util.Objects;

public record GpuSnapshot(
    String vendor,
    String model,
    String renderer,
    HardwareAvailability availability
) {
    public static final String UNKNOWN = "UNKNOWN";

    public GpuSnapshot {
        vendor = normalize(vendor);
        model = normalize(model);
        renderer = normalize(renderer);
        availability = Objects.requireNonNull(availability, "availability");
    }

    private static String normalize(String value) {
        return value == null || value.isBlank() ? UNKNOWN : value;
    }
}
