/*
 * Holds the Callarel, Minecraft and NeoForge version strings used in logging and version identity.
 */
package com.callarel;

public final class CallarelVersion {
    public static final String CURRENT = "5.3.8";
    public static final String MINECRAFT = "1.21.1";
    public static final String NEOFORGE = "21.1.250";

    private CallarelVersion() {
    }
}
