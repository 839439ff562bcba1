/*
 * Tracks one optimization module's state and measured impact under its monitor lock, and holds
 * back new observations until a cooldown has passed since the last transition. beginObservation
 * opens a trial only when the module is enabled and cooled down; markBeneficial or markNeutral
 * then closes it, and both throw unless a trial is open. rollback and quarantine stamp their time
 * from System.nanoTime, so the nowNanos values callers pass must come from that same clock.
 */
package com.callarel.adaptive;

import java.util.Objects;

public final class OptimizationModule {
    private final String id; private final long cooldownNanos;
    /**
     * Long.MIN_VALUE means no transition has happened yet, so the cooldown never holds back the
     * first observation.
     */
    private OptimizationModuleState state = OptimizationModuleState.ENABLED; private OptimizationImpact impact = OptimizationImpact.NOT_TESTED; private long lastTransitionNanos = Long.MIN_VALUE;

    public OptimizationModule(String id, long cooldownNanos) { this.id=Objects.requireNonNull(id,"id"); if(cooldownNanos<0) throw new IllegalArgumentException("cooldownNanos must not be negative"); this.cooldownNanos=cooldownNanos; }
    public synchronized boolean beginObservation(long nowNanos) { if(state!=OptimizationModuleState.ENABLED || !cooldownElapsed(nowNanos)) return false; impact=OptimizationImpact.OBSERVING; lastTransitionNanos=nowNanos; return true; }
    public synchronized void markBeneficial() { requireObserving(); impact=OptimizationImpact.BENEFICIAL; }
    public synchronized void markNeutral() { requireObserving(); impact=OptimizationImpact.NEUTRAL; }
    public synchronized void rollback() { state=OptimizationModuleState.ROLLED_BACK; impact=OptimizationImpact.ROLLED_BACK; lastTransitionNanos=System.nanoTime(); }
    public synchronized void quarantine() { state=OptimizationModuleState.QUARANTINED; impact=OptimizationImpact.QUARANTINED; lastTransitionNanos=System.nanoTime(); }
    public synchronized void disable() { state=OptimizationModuleState.DISABLED; }
    /**
     * Quarantine is sticky: enable lifts a rollback or disable but leaves a quarantined module
     * quarantined.
     */
    public synchronized void enable() { if(state!=OptimizationModuleState.QUARANTINED) state=OptimizationModuleState.ENABLED; }
    public synchronized String id() { return id; }
    public synchronized OptimizationModuleState state() { return state; }
    public synchronized OptimizationImpact impact() { return impact; }
    /**
     * Example: with a cooldown of 100, a last transition at 1000 and now at 1099, the gap is 99
     * and this returns false; at 1100 it returns true.
     */
    public synchronized boolean cooldownElapsed(long nowNanos) { return lastTransitionNanos==Long.MIN_VALUE || nowNanos-lastTransitionNanos>=cooldownNanos; }
    private void requireObserving() { if(impact!=OptimizationImpact.OBSERVING) throw new IllegalStateException("module is not observing"); }
}
