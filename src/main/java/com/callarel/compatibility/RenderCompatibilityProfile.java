/*
 * Describes the rendering stack being assessed: component versions, shader and GPU state, and
 * Flywheel backend choices. The compact constructor rejects null for every String component, which
 * keeps the equals and startsWith calls in CallarelFlywheelIrisCompat.evaluate from throwing. The
 * boolean flags are primitives and need no check. Of these fields, evaluate reads only the
 * Minecraft, Create, Flywheel, Sodium and Iris versions, shaderActive and flywheelBackend.
 */
package com.callarel.compatibility;

import java.util.Objects;

public record RenderCompatibilityProfile(
        String minecraftVersion, String neoforgeVersion, String callarelVersion,
        String createVersion, String flywheelVersion, String sodiumVersion,
        String sodiumExtraVersion, String irisVersion, String sableVersion,
        boolean shaderActive, String shaderpack, String gpuVendor, String gpuRenderer,
        String flywheelBackend, String flywheelFallback,
        boolean irisFlywheelBridgeAvailable, boolean irisFlywheelBridgeEnabled,
        boolean sodiumVertexPathAvailable) {
    /**
     * The null checks cover all fourteen String components; the four booleans cannot be null.
     */
    public RenderCompatibilityProfile {
        Objects.requireNonNull(minecraftVersion,"minecraftVersion");
        Objects.requireNonNull(neoforgeVersion,"neoforgeVersion");
        Objects.requireNonNull(callarelVersion,"callarelVersion");
        Objects.requireNonNull(createVersion,"createVersion");
        Objects.requireNonNull(flywheelVersion,"flywheelVersion");
        Objects.requireNonNull(sodiumVersion,"sodiumVersion");
        Objects.requireNonNull(sodiumExtraVersion,"sodiumExtraVersion");
        Objects.requireNonNull(irisVersion,"irisVersion");
        Objects.requireNonNull(sableVersion,"sableVersion");
        Objects.requireNonNull(shaderpack,"shaderpack");
        Objects.requireNonNull(gpuVendor,"gpuVendor");
        Objects.requireNonNull(gpuRenderer,"gpuRenderer");
        Objects.requireNonNull(flywheelBackend,"flywheelBackend");
        Objects.requireNonNull(flywheelFallback,"flywheelFallback");
    }
    /**
     * A constant id for the one supported combination that CallarelFlywheelIrisCompat.evaluate
     * accepts; it does not reflect the field values.
     */
    public String profileId() { return "CREATE_6_0_10_FLYWHEEL_1_0_6_IRIS_1_8_SODIUM_0_8"; }
}
