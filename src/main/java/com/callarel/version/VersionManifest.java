/*
 * Immutable description of one build: target platform and toolchain versions, build provenance,
 * artifact name and hash, release stage and three status texts. The compact constructor passes
 * every string field through required(), so null is rejected while blank text is replaced. The
 * releaseState field must be non-null and is kept as given.
 */
package com.callarel.version;

import java.util.Objects;

public record VersionManifest(
        String version,
        String modId,
        String minecraftVersion,
        String neoForgeVersion,
        String javaVersion,
        String gradleVersion,
        String buildTimestamp,
        String sourceRevision,
        String artifactFileName,
        String artifactSha256,
        ReleaseState releaseState,
        String testStatus,
        String benchmarkStatus,
        String compatibilityStatus
) {
    public VersionManifest {
        version = required(version, "version");
        modId = required(modId, "modId");
        minecraftVersion = required(minecraftVersion, "minecraftVersion");
        neoForgeVersion = required(neoForgeVersion, "neoForgeVersion");
        javaVersion = required(javaVersion, "javaVersion");
        gradleVersion = required(gradleVersion, "gradleVersion");
        buildTimestamp = required(buildTimestamp, "buildTimestamp");
        sourceRevision = required(sourceRevision, "sourceRevision");
        artifactFileName = required(artifactFileName, "artifactFileName");
        artifactSha256 = required(artifactSha256, "artifactSha256");
        releaseState = Objects.requireNonNull(releaseState, "releaseState");
        testStatus = required(testStatus, "testStatus");
        benchmarkStatus = required(benchmarkStatus, "benchmarkStatus");
        compatibilityStatus = required(compatibilityStatus, "compatibilityStatus");
    }

    private static String required(String value, String name) {
        // Example: null throws NullPointerException naming the field; "  " becomes "UNKNOWN"; "
        // 1.0" is kept unchanged, with no trimming.
        return Objects.requireNonNull(value, name).isBlank() ? "UNKNOWN" : value;
    }
}
