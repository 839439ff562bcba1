/*
 * Immutable environment facts. The compact constructor replaces null or blank strings with
 * UNKNOWN, so readers compare against that constant instead of checking for null. It also rejects
 * a null availability, a negative processor count, and heap byte counts below -1.
 */
package com.callarel.environment;

import java.util.Objects;

public record EnvironmentDiscoverySnapshot(
        String javaVersion,
        String javaVendor,
        String operatingSystem,
        String operatingSystemVersion,
        String architecture,
        String runtimeName,
        int availableProcessors,
        long maxHeapBytes,
        long usedHeapBytes,
        String minecraftVersion,
        String neoforgeVersion,
        EnvironmentAvailability availability
) {

    public static final String UNKNOWN = "UNKNOWN";

    public EnvironmentDiscoverySnapshot {
        javaVersion = normalize(javaVersion);
        javaVendor = normalize(javaVendor);
        operatingSystem = normalize(operatingSystem);
        operatingSystemVersion = normalize(operatingSystemVersion);
        architecture = normalize(architecture);
        runtimeName = normalize(runtimeName);
        minecraftVersion = normalize(minecraftVersion);
        neoforgeVersion = normalize(neoforgeVersion);
        Objects.requireNonNull(availability, "availability");
        if (availableProcessors < 0) {
            throw new IllegalArgumentException("availableProcessors must not be negative");
        }
        validateBytes(maxHeapBytes, "maxHeapBytes");
        validateBytes(usedHeapBytes, "usedHeapBytes");
    }

    /**
     * isBlank also treats whitespace-only values such as "  " as missing.
     */
    private static String normalize(String value) {
        return value == null || value.isBlank() ? UNKNOWN : value;
    }

    /**
     * -1 means unknown: a maxHeapBytes of -1 passes, -2 throws IllegalArgumentException, and 0 and
     * above pass.
     */
    private static void validateBytes(long value, String name) {
        if (value < -1) {
            throw new IllegalArgumentException(name + " must be -1 or non-negative");
        }
    }
}
