/*
 * Health levels from ServerHealthMonitor, ordered from best to worst, then UNKNOWN.
 */
package com.callarel.server;

public enum ServerHealthState { HEALTHY, ELEVATED, PRESSURED, OVERLOADED, CRITICAL, UNKNOWN }
