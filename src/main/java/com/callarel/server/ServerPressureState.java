/*
 * Pressure levels in rising order, then RECOVERING and UNKNOWN, which the ordinal checks depend
 * on.
 */
package com.callarel.server;

public enum ServerPressureState { HEALTHY, ELEVATED, PRESSURED, OVERLOADED, CRITICAL, RECOVERING, UNKNOWN }
