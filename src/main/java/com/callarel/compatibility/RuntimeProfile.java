/*
 * Builds a flat record of the running environment from a mod inventory by looking up fixed mod ids
 * in a CompatibilityRegistry. It also renders that record as a single key=value line.
 */
package com.callarel.compatibility;

import com.callarel.CallarelVersion;

import java.util.List;

public record RuntimeProfile(
        String minecraftVersion,
        String neoforgeVersion,
        String callarelVersion,
        String sodiumVersion,
        String sodiumExtraVersion,
        String irisVersion,
        String createVersion,
        String flywheelVersion,
        String aeronauticsVersion,
        String sableVersion,
        List<String> createAddons,
        String shaderState,
        String inventoryStatus
) {
    public RuntimeProfile {
        // Copies the addon list so the record cannot change afterwards; a null list throws.
        createAddons = List.copyOf(createAddons);
    }

    /**
     * Each lookup goes through runtimeId normalisation, so an absent mod such as Iris becomes
     * "NOT_PRESENT" in that slot.
     */
    public static RuntimeProfile capture(ModInventory inventory) {
        CompatibilityRegistry registry = CompatibilityRegistry.capture(inventory);
        // Minecraft, NeoForge and Callarel versions come from CallarelVersion rather than the
        // inventory, and shader state is always UNKNOWN. Absent mods appear as NOT_PRESENT.
        return new RuntimeProfile(
                CallarelVersion.MINECRAFT, CallarelVersion.NEOFORGE, CallarelVersion.CURRENT,
                registry.version("sodium"), registry.version("sodium_extra"),
                registry.version("iris"), registry.version("create"),
                registry.version("flywheel"), registry.version("aeronautics"),
                registry.version("sable"), registry.createAddons(),
                "UNKNOWN", inventory.status());
    }

    /**
     * Produces comma-separated key=value pairs such as "minecraft=...,sodium=NOT_PRESENT,...";
     * createAddons is left out, and a null component is written as "null".
     */
    public String summary() {
        return "minecraft=" + minecraftVersion + ",neoforge=" + neoforgeVersion +
                ",callarel=" + callarelVersion + ",sodium=" + sodiumVersion +
                ",sodiumExtra=" + sodiumExtraVersion + ",iris=" + irisVersion +
                ",create=" + createVersion + ",flywheel=" + flywheelVersion +
                ",aeronautics=" + aeronauticsVersion + ",sable=" + sableVersion +
                ",shaderState=" + shaderState + ",inventory=" + inventoryStatus;
    }
}
