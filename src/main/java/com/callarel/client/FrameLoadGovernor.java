/*
 * Counts consecutive slow or fast frames to switch a protected mode on and off, answering per
 * frame whether optional work may run. Normal mode always allows work; protected mode refuses it
 * until enough fast frames in a row end it.
 */
package com.callarel.client;

/** Frame-time hysteresis deciding whether optional work may run. */
public final class FrameLoadGovernor {
    private final int pressureSamples; private final int recoverySamples;
    private final double pressureThresholdMillis; private final double recoveryThresholdMillis;
    private boolean protectedMode; private int pressureCount; private int recoveryCount;

    public FrameLoadGovernor(int pressureSamples, int recoverySamples, double pressureThresholdMillis,
            double recoveryThresholdMillis) {
        // Pressure must exceed recovery, so a frame between the two thresholds resets whichever
        // streak the current mode is counting.
        if (pressureSamples < 1 || recoverySamples < 1 || !Double.isFinite(pressureThresholdMillis)
                || !Double.isFinite(recoveryThresholdMillis)
                || pressureThresholdMillis <= recoveryThresholdMillis || recoveryThresholdMillis <= 0D) {
            throw new IllegalArgumentException("invalid frame load limits");
        }
        this.pressureSamples=pressureSamples; this.recoverySamples=recoverySamples;
        this.pressureThresholdMillis=pressureThresholdMillis; this.recoveryThresholdMillis=recoveryThresholdMillis;
    }

    public boolean allowOptionalWork(long frameTimeNanos) {
        // Non-positive times leave every counter alone and just report the current mode.
        if (frameTimeNanos <= 0L) return !protectedMode;
        double millis=frameTimeNanos/1_000_000D;
        if (protectedMode) {
            if (millis <= recoveryThresholdMillis) {
                recoveryCount++;
                if (recoveryCount >= recoverySamples) { protectedMode=false; recoveryCount=0; pressureCount=0; }
            } else recoveryCount=0;
            return !protectedMode;
        }
        if (millis >= pressureThresholdMillis) {
            pressureCount++;
            // The frame completing the pressure streak still gets true; refusal starts with the
            // next frame.
            if (pressureCount >= pressureSamples) { protectedMode=true; pressureCount=0; }
        } else pressureCount=0;
        return true;
    }

    public boolean protectedMode() { return protectedMode; }
}
