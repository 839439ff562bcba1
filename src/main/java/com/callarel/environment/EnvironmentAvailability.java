/*
 * Whether discovery found the Java version, the OS name and a positive processor count.
 */
package com.callarel.environment;

public enum EnvironmentAvailability {
    AVAILABLE,
    UNKNOWN
}
