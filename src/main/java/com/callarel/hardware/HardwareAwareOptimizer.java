package com.callarel.hardware;

import com.callarel.memory.MemoryPressureState;

/**
 * Hardware-aware optimizer that derives recommended performance settings
 * from the detected CPU and memory capabilities.
 */
public final class HardwareAwareOptimizer {
    // Hardware classification
    private final HardwareClass hardwareClass;

    // Recommended settings
    private final int recommendedRenderBudgetMillis;
    private final int recommendedSampleCapacity;
    private final boolean enableAggressiveOptimizations;
    private final boolean enableGpuMetrics;
    private final int adaptiveProbeIntervalMillis;

    // Hardware snapshots
    private final CpuSnapshot cpu;
    private final MemorySnapshot memory;
    private final GpuSnapshot gpu;

    /**
     * Creates a hardware-aware optimizer and classifies the system.
     */
    public HardwareAwareOptimizer(HardwareSnapshot snapshot) {
        // A null snapshot throws NullPointerException here.
        this.cpu = snapshot.cpu();
        this.memory = snapshot.memory();
        this.gpu = snapshot.gpu();

        // Classify hardware
        this.hardwareClass = classify(snapshot);

        // Compute recommended settings based on hardware class
        this.recommendedRenderBudgetMillis = computeRenderBudget(snapshot);
        this.recommendedSampleCapacity = computeSampleCapacity(snapshot);
        // Aggressive optimizations are on for every class below HIGH_END; GPU metrics only for
        // HIGH_END.
        this.enableAggressiveOptimizations = hardwareClass != HardwareClass.HIGH_END;
        this.enableGpuMetrics = hardwareClass == HardwareClass.HIGH_END;
        this.adaptiveProbeIntervalMillis = computeProbeInterval(snapshot);
    }

    /**
     * Tiers are checked weakest first, so one weak metric is enough to drop the class. Unknown
     * memory (-1 bytes) divides to 0 MB, making unknown RAM VERY_LOW and unknown heap at most
     * LOW_END.
     */
    private static HardwareClass classify(HardwareSnapshot snapshot) {
        int cores = snapshot.cpu().logicalProcessors();
        long maxHeapMb = snapshot.memory().maxHeapBytes() / (1024L * 1024L);
        long totalRamMb = snapshot.memory().totalPhysicalBytes() / (1024L * 1024L);

        // Very low: < 2 cores or < 2GB RAM
        if (cores < 2 || totalRamMb < 2048) {
            return HardwareClass.VERY_LOW;
        }

        // Low end: < 4 cores, < 4GB RAM or < 2GB max heap
        if (cores < 4 || totalRamMb < 4096 || maxHeapMb < 2048) {
            return HardwareClass.LOW_END;
        }

        // Mid range: < 8 cores, < 8GB RAM or < 4GB max heap
        if (cores < 8 || totalRamMb < 8192 || maxHeapMb < 4096) {
            return HardwareClass.MID_RANGE;
        }

        // High end: 8+ cores, 8+ GB RAM and 4+ GB max heap
        return HardwareClass.HIGH_END;
    }

    /**
     * Reclassifies instead of reading hardwareClass, which gives the same answer because classify
     * depends only on the snapshot. 16 ms is about 62 FPS and 33 ms about 30 FPS.
     */
    private static int computeRenderBudget(HardwareSnapshot snapshot) {
        return switch (classify(snapshot)) {
            case HIGH_END -> 16;   // Tight budget for high-end
            case MID_RANGE -> 16;  // Normal budget
            case LOW_END -> 25;    // Relaxed budget
            case VERY_LOW -> 33;   // Very relaxed budget
        };
    }

    /**
     * Weaker classes get fewer samples, from 1000 on HIGH_END down to 128 on VERY_LOW.
     */
    private static int computeSampleCapacity(HardwareSnapshot snapshot) {
        return switch (classify(snapshot)) {
            case HIGH_END -> 1000;  // More samples
            case MID_RANGE -> 500;  // Normal samples
            case LOW_END -> 240;    // Fewer samples
            case VERY_LOW -> 128;   // Minimal samples
        };
    }

    /**
     * Weaker hardware probes more often: every 10 ms on VERY_LOW versus every 50 ms on HIGH_END.
     */
    private static int computeProbeInterval(HardwareSnapshot snapshot) {
        return switch (classify(snapshot)) {
            case HIGH_END -> 50;
            case MID_RANGE -> 30;
            case LOW_END -> 20;
            case VERY_LOW -> 10;
        };
    }

    // Getters for recommended settings
    public HardwareClass hardwareClass() {
        return hardwareClass;
    }

    public int recommendedRenderBudgetMillis() {
        return recommendedRenderBudgetMillis;
    }

    public int recommendedSampleCapacity() {
        return recommendedSampleCapacity;
    }

    public boolean enableAggressiveOptimizations() {
        return enableAggressiveOptimizations;
    }

    public boolean enableGpuMetrics() {
        return enableGpuMetrics;
    }

    public int adaptiveProbeIntervalMillis() {
        return adaptiveProbeIntervalMillis;
    }

    /**
     * Returns whether this is a weak hardware system.
     */
    public boolean isWeakHardware() {
        return hardwareClass == HardwareClass.LOW_END || hardwareClass == HardwareClass.VERY_LOW;
    }

    /**
     * Returns recommended memory pressure threshold.
     */
    public MemoryPressureState recommendedMemoryPressureThreshold() {
        // Weak hardware reacts from ELEVATED pressure onward, while other classes wait for HIGH.
        return isWeakHardware() ? MemoryPressureState.ELEVATED : MemoryPressureState.HIGH;
    }
}
