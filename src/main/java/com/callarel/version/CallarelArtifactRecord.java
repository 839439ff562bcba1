/*
 * Immutable record of one mod artifact: path, mod id, version, whether it is active, and whether
 * its file exists.
 */
package com.callarel.version;

public record CallarelArtifactRecord(
        String path,
        String modId,
        String version,
        boolean active,
        boolean physicalFileExists
) {
    /**
     * Null or blank text fields throw IllegalArgumentException; the two flags are not checked.
     */
    public CallarelArtifactRecord {
        if (path == null || path.isBlank()) throw new IllegalArgumentException("path");
        if (modId == null || modId.isBlank()) throw new IllegalArgumentException("modId");
        if (version == null || version.isBlank()) throw new IllegalArgumentException("version");
    }
}
