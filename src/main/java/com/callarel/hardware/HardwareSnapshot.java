/*
 * Bundles CPU, memory and GPU descriptions and builds them from the running JVM. capture reads the
 * processor count, the CPU model from an environment variable, heap usage from the memory bean and
 * physical memory from the extended operating-system bean. It turns every negative or unreadable
 * figure into -1 so that MemorySnapshot accepts it. The GPU fields and the CPU vendor are always
 * UNKNOWN.
 */
package com.callarel.hardware;

import com.sun.management.OperatingSystemMXBean;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Objects;

public record HardwareSnapshot(
    CpuSnapshot cpu,
    MemorySnapshot memory,
    GpuSnapshot gpu
) {
    public HardwareSnapshot {
        cpu = Objects.requireNonNull(cpu, "cpu");
        memory = Objects.requireNonNull(memory, "memory");
        gpu = Objects.requireNonNull(gpu, "gpu");
    }

    public static HardwareSnapshot capture() {
        int logicalProcessors = Runtime.getRuntime().availableProcessors();
        // The count is clamped to zero so the non-negative check in CpuSnapshot cannot fail, and a
        // non-positive count is marked UNKNOWN.
        CpuSnapshot cpu = new CpuSnapshot(
            CpuSnapshot.UNKNOWN,
            readProcessorIdentifier(),
            Math.max(logicalProcessors, 0),
            logicalProcessors > 0 ? HardwareAvailability.AVAILABLE : HardwareAvailability.UNKNOWN
        );

        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        // MemoryUsage.getMax reports -1 when no maximum is defined, and that passes through as -1.
        long maxHeapBytes = safeMemoryValue(heap, MemoryValue.MAX);
        long committedHeapBytes = safeMemoryValue(heap, MemoryValue.COMMITTED);

        long totalPhysicalBytes = -1L;
        long availablePhysicalBytes = -1L;
        HardwareAvailability memoryAvailability = HardwareAvailability.UNKNOWN;
        // The cast throws ClassCastException when the platform bean is not the com.sun.management
        // type, and a LinkageError when that class is absent; either leaves memory UNKNOWN. If
        // only the free-memory read fails, the total keeps its value but availability stays
        // UNKNOWN.
        try {
            OperatingSystemMXBean operatingSystem =
                (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            totalPhysicalBytes = nonNegativeOrUnknown(operatingSystem.getTotalMemorySize());
            availablePhysicalBytes = nonNegativeOrUnknown(operatingSystem.getFreeMemorySize());
            // Availability is AVAILABLE only when both physical figures are known.
            memoryAvailability = totalPhysicalBytes >= 0L && availablePhysicalBytes >= 0L
                ? HardwareAvailability.AVAILABLE
                : HardwareAvailability.UNKNOWN;
        } catch (RuntimeException | LinkageError ignored) {
            // Physical memory stays unknown when the extended bean is unavailable
        }

        MemorySnapshot memory = new MemorySnapshot(
            totalPhysicalBytes,
            availablePhysicalBytes,
            maxHeapBytes,
            committedHeapBytes,
            memoryAvailability
        );

        return new HardwareSnapshot(
            cpu,
            memory,
            new GpuSnapshot(
                GpuSnapshot.UNKNOWN,
                GpuSnapshot.UNKNOWN,
                GpuSnapshot.UNKNOWN,
                HardwareAvailability.UNKNOWN
            )
        );
    }

    private static String readProcessorIdentifier() {
        try {
            // An absent or blank variable and a SecurityException all give UNKNOWN.
            String identifier = System.getenv("PROCESSOR_IDENTIFIER");
            return identifier == null || identifier.isBlank() ? CpuSnapshot.UNKNOWN : identifier;
        } catch (SecurityException ignored) {
            return CpuSnapshot.UNKNOWN;
        }
    }

    private static long safeMemoryValue(MemoryUsage usage, MemoryValue value) {
        if (usage == null) {
            return -1L;
        }

        return nonNegativeOrUnknown(value == MemoryValue.MAX ? usage.getMax() : usage.getCommitted());
    }

    private static long nonNegativeOrUnknown(long value) {
        return value < 0L ? -1L : value;
    }

    private enum MemoryValue {
        MAX,
        COMMITTED
    }
}
