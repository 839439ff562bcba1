/*
 * Records the environment a benchmark ran under as fingerprint and settings strings, plus sample
 * limits. All six strings must be non-null, warmup may be zero, and measurement needs at least two
 * samples.
 */
package com.callarel.benchmark;

import java.util.Objects;

public record BenchmarkConditions(String minecraftVersion, String modSetFingerprint, String worldFingerprint, String shaderState, String graphicsSettings, String resolution, int warmupSamples, int measurementSamples) {
    public BenchmarkConditions { Objects.requireNonNull(minecraftVersion,"minecraftVersion"); Objects.requireNonNull(modSetFingerprint,"modSetFingerprint"); Objects.requireNonNull(worldFingerprint,"worldFingerprint"); Objects.requireNonNull(shaderState,"shaderState"); Objects.requireNonNull(graphicsSettings,"graphicsSettings"); Objects.requireNonNull(resolution,"resolution"); if(warmupSamples<0 || measurementSamples<2) throw new IllegalArgumentException("invalid sample limits"); }
}
