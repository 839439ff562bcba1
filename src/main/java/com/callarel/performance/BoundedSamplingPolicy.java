/*
 * Returns true once per sampleStride calls, resetting its counter on each hit; a stride of 1
 * samples every frame.
 */
package com.callarel.performance;

public final class BoundedSamplingPolicy {
    private final int sampleStride;
    private int framesSinceLastSample;

    public BoundedSamplingPolicy(int sampleStride) {
        if (sampleStride < 1) {
            throw new IllegalArgumentException("sampleStride must be at least 1");
        }
        this.sampleStride = sampleStride;
    }

    public boolean shouldSampleFrame() {
        // Incremented before the check, so with stride 3 the third, sixth and ninth calls return
        // true.
        framesSinceLastSample++;
        if (framesSinceLastSample >= sampleStride) {
            framesSinceLastSample = 0;
            return true;
        }
        return false;
    }

    public int frameWindow() {
        return sampleStride;
    }
}
