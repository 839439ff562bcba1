/*
 * Keeps manifests by version in insertion order and tracks three pointers: the current stable
 * version, the stable version before it, and the last known good. Every method synchronizes on the
 * registry, so pointer updates and lookups are seen together.
 */
package com.callarel.version;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public final class VersionRegistry {
    private final Map<String, VersionManifest> manifests = new LinkedHashMap<>();
    private String currentVersion;
    private String previousStableVersion;
    private String lastKnownGoodVersion;

    public synchronized void register(final VersionManifest manifest) {
        Objects.requireNonNull(manifest, "manifest");
        // A manifest with an already-registered version replaces the earlier one but keeps its
        // place in iteration order; a non-STABLE one under the current version changes what
        // current() returns without moving any pointer.
        manifests.put(manifest.version(), manifest);
        if (manifest.releaseState() == ReleaseState.STABLE) {
            // Example: registering STABLE 1.0 then STABLE 1.1 makes previous 1.0 and current 1.1;
            // registering 1.1 again leaves previous at 1.0.
            if (currentVersion != null && !currentVersion.equals(manifest.version())) {
                previousStableVersion = currentVersion;
            }
            currentVersion = manifest.version();
            lastKnownGoodVersion = manifest.version();
        }
    }

    public synchronized Optional<VersionManifest> find(final String version) {
        return Optional.ofNullable(manifests.get(version));
    }

    public synchronized Optional<VersionManifest> current() {
        // Empty until a STABLE manifest is registered, because the null pointer finds no entry.
        return find(currentVersion);
    }

    public synchronized Optional<VersionManifest> previousStable() {
        return find(previousStableVersion);
    }

    public synchronized Optional<VersionManifest> lastKnownGood() {
        return find(lastKnownGoodVersion);
    }

    public synchronized int size() {
        return manifests.size();
    }
}
