/*
 * Reads the loaded mod list from NeoForge and converts each mod's metadata into a
 * ModInventoryEntry. On success the status is "VERIFIED_METADATA" with an empty reason; any
 * runtime exception yields an empty inventory marked "FAILED".
 */
package com.callarel.compatibility;

import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModInfo;

/** Collects only local NeoForge metadata. It never downloads or stores third-party code. */
public final class NeoForgeModInventory {
    public ModInventory capture() {
        // The mapping runs inside the try, so an exception thrown while converting a single mod
        // also fails the whole capture.
        try {
            List<ModInventoryEntry> entries = ModList.get().getMods().stream()
                    .map(this::toEntry)
                    .toList();
            return new ModInventory(entries, "VERIFIED_METADATA");
        } catch (RuntimeException unavailable) {
            // The reason is just the exception's simple class name, for example
            // "IllegalStateException", with no message.
            return new ModInventory(List.of(), "FAILED", unavailable.getClass().getSimpleName());
        }
    }

    private ModInventoryEntry toEntry(IModInfo info) {
        // Dependencies and the version are kept only as their toString forms, not as structured
        // objects.
        List<String> dependencies = info.getDependencies().stream()
                .map(dependency -> dependency.toString())
                .toList();
        return new ModInventoryEntry(info.getModId(), info.getDisplayName(),
                info.getVersion().toString(), dependencies);
    }
}
