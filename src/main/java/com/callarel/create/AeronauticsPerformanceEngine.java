/*
 * Chooses a visual detail tier from camera distance, frame time, GPU pressure and object count,
 * and decides whether costly visuals should be prepared. tier tries the tiers from richest to
 * poorest, takes the first whose limits all hold and records it for lastTier; the public methods
 * share one lock.
 */
package com.callarel.create;

import java.util.Objects;

public final class AeronauticsPerformanceEngine {
    private VisualTier lastTier = VisualTier.FULL;

    /**
     * Example: distance 40, 20 ms, pressure 0.5 and 100 objects fail FULL on distance but pass
     * REDUCED; objectCount is not range-checked.
     */
    public synchronized VisualTier tier(double distance, double frameMillis, double gpuPressure, int objectCount) {
        if (!Double.isFinite(distance) || distance < 0.0) {
            throw new IllegalArgumentException("distance must be finite");
        }
        if (!Double.isFinite(frameMillis) || frameMillis < 0.0) {
            throw new IllegalArgumentException("frameMillis must be finite");
        }
        if (!Double.isFinite(gpuPressure) || gpuPressure < 0.0) {
            throw new IllegalArgumentException("gpuPressure must be finite");
        }
        if (distance <= 32.0 && frameMillis < 33.3 && gpuPressure < 0.85) {
            return remember(VisualTier.FULL);
        }
        if (distance <= 64.0 && frameMillis < 50.0 && gpuPressure < 0.95 && objectCount < 256) {
            return remember(VisualTier.REDUCED);
        }
        if (distance <= 128.0 && frameMillis < 75.0 && objectCount < 512) {
            return remember(VisualTier.LOW);
        }
        return remember(VisualTier.MINIMAL);
    }

    public synchronized boolean shouldPrepareExpensiveVisuals(VisualTier tier, boolean onScreen, boolean gameplayCritical) {
        Objects.requireNonNull(tier, "tier");
        // A gameplay-critical object is prepared whatever the tier; otherwise it must be on screen
        // and above MINIMAL.
        return gameplayCritical || (onScreen && tier != VisualTier.MINIMAL);
    }

    public synchronized VisualTier lastTier() {
        return lastTier;
    }

    private VisualTier remember(VisualTier tier) {
        lastTier = tier;
        return tier;
    }

    public enum VisualTier {FULL, REDUCED, LOW, MINIMAL}
}
