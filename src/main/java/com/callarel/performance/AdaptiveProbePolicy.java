/*
 * Probes any frame lasting at least the slow-frame threshold, plus heartbeat frames whose sequence
 * number is a multiple of heartbeatFrames.
 */
package com.callarel.performance;

public final class AdaptiveProbePolicy {
    private final long slowFrameNanos;
    private final long heartbeatMask;

    public AdaptiveProbePolicy(long slowFrameNanos, int heartbeatFrames) {
        if (slowFrameNanos <= 0) {
            throw new IllegalArgumentException("slowFrameNanos must be positive");
        }
        if (heartbeatFrames < 1 || (heartbeatFrames & (heartbeatFrames - 1)) != 0) {
            throw new IllegalArgumentException("heartbeatFrames must be a power of two");
        }
        this.slowFrameNanos = slowFrameNanos;
        // The power-of-two check lets this mask replace a modulo: 8 frames gives mask 7, so
        // sequences 0, 8 and 16 pass while 9 does not.
        this.heartbeatMask = heartbeatFrames - 1L;
    }

    public boolean shouldProbe(long frameNanos, long frameSequence) {
        return frameNanos >= slowFrameNanos || (frameSequence & heartbeatMask) == 0L;
    }
}
