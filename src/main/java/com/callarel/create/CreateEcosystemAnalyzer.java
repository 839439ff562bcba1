/*
 * Scans a mod inventory and reports each Create-related mod as detected but not optimized, in
 * inventory order, as an unmodifiable list.
 */
package com.callarel.create;

import com.callarel.compatibility.ModInventory;
import com.callarel.compatibility.ModInventoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class CreateEcosystemAnalyzer {
    public List<CreateCapability> analyze(ModInventory inventory) {
        Objects.requireNonNull(inventory, "inventory");
        List<CreateCapability> result = new ArrayList<>();
        for (ModInventoryEntry entry : inventory.entries()) {
            String id = entry.modId().toLowerCase(Locale.ROOT);
            // Matching ignores case: "flywheel" matches only exactly, while any id containing
            // "create", such as "CreateAddition", matches.
            if (!id.equals("create") && !id.equals("flywheel") && !id.contains("create")) {
                continue;
            }
            // The id keeps its case as given; side, status and reason are the same text for every
            // match.
            result.add(new CreateCapability(
                entry.modId(),
                entry.version(),
                "UNKNOWN",
                "DETECTED_NOT_OPTIMIZED",
                "metadata detected; runtime integration not verified"
            ));
        }
        return List.copyOf(result);
    }
}
