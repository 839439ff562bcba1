/*
 * States used by CallarelLifecycle; FAILED is the only state reachable from every other state.
 */
package com.callarel.core;

public enum LifecycleState { NEW, INITIALIZING, RUNNING, FAILED }
