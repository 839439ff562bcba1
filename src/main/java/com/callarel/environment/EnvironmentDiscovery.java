/*
 * Captures a one-off snapshot of the running JVM: the processor count, heap sizes from the memory
 * bean, and Java, OS and game-version system properties. Each property defaults to UNKNOWN when it
 * is absent or blocked by a security manager. Negative heap readings become -1, which matches the
 * snapshot's rule that byte counts are -1 or non-negative. Availability is AVAILABLE only when the
 * Java version and OS name are known and at least one processor is reported.
 */
package com.callarel.environment;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

/**
 * Reads runtime facts from system properties and the JVM management beans.
 */
public final class EnvironmentDiscovery {

    private EnvironmentDiscovery() {
    }

    public static EnvironmentDiscoverySnapshot capture() {
        Runtime runtime = Runtime.getRuntime();
        int availableProcessors = Math.max(runtime.availableProcessors(), 0);

        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        // getMax returns -1 when the maximum is undefined; any negative value is folded to -1 so
        // that the snapshot constructor accepts it.
        long maxHeap = heap == null ? -1 : nonNegativeOrUnknown(heap.getMax());
        long usedHeap = heap == null ? -1 : nonNegativeOrUnknown(heap.getUsed());

        String javaVersion = property("java.version");
        String operatingSystem = property("os.name");

        return new EnvironmentDiscoverySnapshot(
                javaVersion,
                property("java.vendor"),
                operatingSystem,
                property("os.version"),
                property("os.arch"),
                ManagementFactory.getRuntimeMXBean().getName(),
                availableProcessors,
                maxHeap,
                usedHeap,
                property("minecraft.version"),
                property("neoforge.version"),
                !"UNKNOWN".equals(javaVersion)
                        && !"UNKNOWN".equals(operatingSystem)
                        && availableProcessors > 0
                        ? EnvironmentAvailability.AVAILABLE
                        : EnvironmentAvailability.UNKNOWN
        );
    }

    private static String property(String name) {
        try {
            return System.getProperty(name, "UNKNOWN");
        } catch (SecurityException inaccessible) {
            return "UNKNOWN";
        }
    }

    private static long nonNegativeOrUnknown(long value) {
        return value < 0 ? -1 : value;
    }
}
