/*
 * Indexes an inventory by normalised runtime id so that lookups by exact id and by family work on
 * the same captured snapshot. Queries are normalised the same way as the keys, and a missing mod
 * yields "NOT_PRESENT" rather than null.
 */
package com.callarel.compatibility;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** Lookup of captured mod inventory entries by runtime id and by mod family. */
public final class CompatibilityRegistry {
    private final Map<String, ModInventoryEntry> entries;

    private CompatibilityRegistry(Map<String, ModInventoryEntry> entries) {
        this.entries = Map.copyOf(entries);
    }

    public static CompatibilityRegistry capture(ModInventory inventory) {
        Objects.requireNonNull(inventory, "inventory");
        // When two entries normalise to the same runtime id, the merge function keeps the one met
        // first and silently drops the other.
        return new CompatibilityRegistry(inventory.entries().stream().collect(Collectors.toUnmodifiableMap(
                entry -> ModIdCanonicalizer.runtimeId(entry.modId()),
                entry -> entry,
                (left, right) -> left)));
    }

    /**
     * The query is passed through the same runtimeId normalisation as the keys, so callers may
     * pass either spelling.
     */
    public boolean present(String modId) {
        return entries.containsKey(ModIdCanonicalizer.runtimeId(modId));
    }

    /** Returns the runtime-reported version; never infers a value when the entry is absent. */
    public String version(String modId) {
        ModInventoryEntry entry = entries.get(ModIdCanonicalizer.runtimeId(modId));
        return entry == null ? "NOT_PRESENT" : entry.version();
    }

    public boolean presentFamily(String familyId) {
        String expected = ModIdCanonicalizer.familyId(familyId);
        // Compares family ids of the stored keys, so the family query matches any member whose
        // runtime id falls in that family.
        return entries.keySet().stream().anyMatch(id -> ModIdCanonicalizer.familyId(id).equals(expected));
    }

    public String versionFamily(String familyId) {
        String expected = ModIdCanonicalizer.familyId(familyId);
        // When several entries share a family, the version comes from the first in map iteration
        // order, which Map.copyOf leaves unspecified.
        return entries.values().stream()
                .filter(entry -> ModIdCanonicalizer.familyId(entry.modId()).equals(expected))
                .map(ModInventoryEntry::version)
                .findFirst()
                .orElse("NOT_PRESENT");
    }

    /**
     * Lists every create-family id except the one that matches "create" itself, sorted by its raw
     * mod id.
     */
    public List<String> createAddons() {
        return entries.values().stream()
                .map(ModInventoryEntry::modId)
                .filter(id -> ModIdCanonicalizer.familyId(id).startsWith("create")
                        && !ModIdCanonicalizer.matches(id, "create"))
                .sorted()
                .toList();
    }

    /**
     * The map was built with Map.copyOf, so callers get a view they cannot modify.
     */
    public Map<String, ModInventoryEntry> entries() {
        return entries;
    }
}
