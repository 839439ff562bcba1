/*
 * Checks a render profile against one pinned version set and returns a Decision recording whether
 * the profile is supported, why, and which backend applies. Checks run in a fixed order and the
 * first failure wins, so a profile wrong on both Minecraft and Create reports only the Minecraft
 * reason. No path through evaluate sets bridgeEnabled to true.
 */
package com.callarel.compatibility;

import java.util.Locale;
import java.util.Objects;

/** Versioned bridge policy for Callarel, Create, Flywheel, Iris and Sodium renderer coordination. */
public final class CallarelFlywheelIrisCompat {
    public Decision evaluate(RenderCompatibilityProfile profile) {
        Objects.requireNonNull(profile, "profile");
        // Minecraft, Create and Flywheel need exact string matches, while Sodium and Iris match by
        // prefix: "0.8.3" passes but "0.80" fails because the dot is part of the prefix.
        if (!profile.minecraftVersion().equals("1.21.1")) return unsupported("minecraft-version");
        if (!profile.createVersion().equals("6.0.10")) return unsupported("create-version");
        if (!profile.flywheelVersion().equals("1.0.6")) return unsupported("flywheel-version");
        if (!profile.sodiumVersion().startsWith("0.8.")) return unsupported("sodium-version");
        if (!profile.irisVersion().startsWith("1.8.")) return unsupported("iris-version");
        // From here on the profile counts as supported, and the profile's own backend string is
        // passed through unchanged.
        if (!profile.shaderActive()) return new Decision(true, false, "SHADERS_INACTIVE", profile.flywheelBackend());
        if (profile.flywheelBackend().equals("flywheel:off")) {
            // An observed fallback backend alone is not treated as evidence for enabling the bridge.
            return new Decision(true, false,
                    "OBSERVED_FALLBACK_REQUIRES_EXTERNAL_COMPATIBILITY_EVIDENCE",
                    profile.flywheelBackend());
        }
        return new Decision(true, false, "EXPERIMENTAL_BRIDGE_DISABLED_BY_DEFAULT", profile.flywheelBackend());
    }

    private static Decision unsupported(String reason) {
        // Builds the reason from the check label, so "minecraft-version" becomes
        // "UNSUPPORTED_MINECRAFT-VERSION"; the backend is reported as "unchanged".
        return new Decision(false, false, "UNSUPPORTED_" + reason.toUpperCase(Locale.ROOT), "unchanged");
    }

    public record Decision(boolean profileSupported, boolean bridgeEnabled, String reason, String backend) {
        public Decision { Objects.requireNonNull(reason, "reason"); Objects.requireNonNull(backend, "backend"); }
    }
}
