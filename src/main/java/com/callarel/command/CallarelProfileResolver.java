/*
 * Maps free-form profile text to a CallarelProfile; every branch returns a constant, so it never
 * throws on bad input and never returns null.
 */
package com.callarel.command;

import com.callarel.core.CallarelProfile;

import java.util.Locale;

public final class CallarelProfileResolver {
    private CallarelProfileResolver() {
    }

    public static CallarelProfile parseProfile(String value) {
        String normalized = value == null ? "" : value.trim();
        if (normalized.isEmpty()) {
            return CallarelProfile.BALANCED;
        }
        // Matching ignores case using Locale.ROOT, so "Low-End" becomes "low-end" and gives
        // LOW_END; null, blank and any unknown word, such as a typo, fall back to BALANCED.
        return switch (normalized.toLowerCase(Locale.ROOT)) {
            case "auto" -> CallarelProfile.AUTO;
            case "ultra_low_end", "ultra-low-end", "ultra_lowend" -> CallarelProfile.ULTRA_LOW_END;
            case "low_end", "low-end", "lowend" -> CallarelProfile.LOW_END;
            case "laptop" -> CallarelProfile.LAPTOP;
            case "balanced" -> CallarelProfile.BALANCED;
            case "performance" -> CallarelProfile.PERFORMANCE;
            case "custom" -> CallarelProfile.CUSTOM;
            case "safe", "stability", "compatibility" -> CallarelProfile.BALANCED;
            case "adaptive" -> CallarelProfile.AUTO;
            default -> CallarelProfile.BALANCED;
        };
    }
}
