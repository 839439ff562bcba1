/*
 * Reads the running JVM's Java version, operating system, processor count and maximum heap once
 * and holds them in an immutable record.
 */
package com.callarel.core;

/**
 * Java version, operating system, processors and maximum heap of the running JVM.
 */
public record EnvironmentSnapshot(String javaVersion, String operatingSystem, int availableProcessors, long maxMemoryBytes) {
    public static EnvironmentSnapshot capture() {
        Runtime runtime = Runtime.getRuntime();
        // Only the Java version and OS name fall back to UNKNOWN; OS version and architecture fall
        // back to empty strings inside the "name version (arch)" text.
        return new EnvironmentSnapshot(
                System.getProperty("java.version", "UNKNOWN"),
                System.getProperty("os.name", "UNKNOWN") + " " + System.getProperty("os.version", "") + " (" + System.getProperty("os.arch", "") + ")",
                runtime.availableProcessors(),
                runtime.maxMemory());
    }
}
