/*
 * Immutable record for one captured mod: its id, display name, version and dependency strings.
 */
package com.callarel.compatibility;

import java.util.List;
import java.util.Objects;

public record ModInventoryEntry(String modId, String name, String version, List<String> dependencies) {
    public ModInventoryEntry {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(name, "name");
        Objects.requireNonNull(version, "version");
        // Dependencies are copied into an unmodifiable list, and a null list throws.
        dependencies = List.copyOf(dependencies);
    }
}
