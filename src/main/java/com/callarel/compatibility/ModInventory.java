/*
 * Immutable snapshot of captured mod entries plus a status and a reason, with a fixed empty form
 * for when collection is unavailable.
 */
package com.callarel.compatibility;

import java.util.List;

public record ModInventory(List<ModInventoryEntry> entries, String status, String reason) {
    /**
     * Copies the list, so later changes to the caller's list do not leak in; a null list throws.
     */
    public ModInventory { entries = List.copyOf(entries); }
    public ModInventory(List<ModInventoryEntry> entries, String status) { this(entries, status, ""); }
    public static ModInventory unavailable() { return new ModInventory(List.of(), "NOT_AVAILABLE", "collector unavailable"); }
}
