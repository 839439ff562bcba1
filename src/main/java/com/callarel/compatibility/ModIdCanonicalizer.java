package com.callarel.compatibility;

import java.util.Locale;

/**
 * Spellings of mod ids: the runtime id is one canonical spelling of what the loader reports, and
 * the family id folds every spelling of one mod together.
 */
public final class ModIdCanonicalizer {
    private ModIdCanonicalizer() {}

    /**
     * Trimmed, lower-cased, hyphens as underscores: "Sodium-Extra" becomes "sodium_extra".
     */
    public static String runtimeId(String modId) {
        // A null id throws NullPointerException. Locale.ROOT keeps the lower-casing the same
        // whatever the default locale is.
        return modId.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /**
     * The runtime id without separators: "sodium_extra", "sodium-extra" and "sodiumextra" all
     * become "sodiumextra".
     */
    public static String familyId(String modId) {
        return runtimeId(modId).replace("_", "");
    }

    /**
     * True when both ids fold to one family id: "SodiumExtra" matches "sodium_extra", but "sodium"
     * does not match "sodium_extra".
     */
    public static boolean matches(String actualId, String expectedId) {
        return familyId(actualId).equals(familyId(expectedId));
    }
}
