/*
 * Holds the current work mode and the reason for it under one lock, so callers read a consistent
 * pair. Each enter method replaces both values, and resumeNormal sets the reason to "resumed".
 * Optional work is allowed only in NORMAL, not in MINIMAL_OBSERVATION, PROTECTED or SAFE_MODE.
 */
package com.callarel.runtime;

import java.util.Objects;

public final class ZeroWorkController {
    private CallarelWorkMode mode = CallarelWorkMode.NORMAL;
    private String reason = "initial";

    public synchronized void enterMinimalObservation(String reason) { mode = CallarelWorkMode.MINIMAL_OBSERVATION; this.reason = Objects.requireNonNull(reason, "reason"); }
    public synchronized void enterProtected(String reason) { mode = CallarelWorkMode.PROTECTED; this.reason = Objects.requireNonNull(reason, "reason"); }
    public synchronized void enterSafeMode(String reason) { mode = CallarelWorkMode.SAFE_MODE; this.reason = Objects.requireNonNull(reason, "reason"); }
    public synchronized void resumeNormal() { mode = CallarelWorkMode.NORMAL; reason = "resumed"; }
    public synchronized boolean allowsOptionalWork() { return mode == CallarelWorkMode.NORMAL; }
    public synchronized CallarelWorkMode mode() { return mode; }
    public synchronized String reason() { return reason; }
}
