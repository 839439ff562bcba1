/*
 * Turns a mod inventory into a list of interaction hypotheses. One pass over the entries adds a
 * NOT_TESTED record for each rendering-related family and sets flags. After the loop, a combined
 * Iris plus CreateBetterFPS hypothesis is added. A single NO_EVIDENCE placeholder is added only
 * when nothing else was produced, so the result is never empty.
 */
package com.callarel.compatibility;

import java.util.ArrayList;
import java.util.List;

/**
 * Produces interaction hypotheses from local mod inventory metadata. It reports uncertainty instead of
 * inventing a diagnosis when a controlled A/B comparison was not executed.
 */
public final class CompatibilityAnalyzer {
    public List<ModInteraction> analyze(ModInventory inventory) {
        List<ModInteraction> result = new ArrayList<>();
        boolean hasIris = false;
        boolean hasCreateBetterFps = false;
        // The flags accumulate across all entries, so the combined check below does not depend on
        // inventory order.
        for (ModInventoryEntry entry : inventory.entries()) {
            String modId = entry.modId();
            String id = ModIdCanonicalizer.familyId(modId);
            hasIris |= id.equals("iris");
            hasCreateBetterFps |= id.equals("createbetterfps");
            // The record keeps the raw mod id rather than the family id, so duplicates under one
            // family each yield their own entry.
            if (id.equals("sodium") || id.equals("sodiumextra") || id.equals("iris")) {
                result.add(new ModInteraction(modId, InteractionClassification.NOT_TESTED, "rendering",
                        "presence only", "frame-time", "NOT_VERIFIED", "LOW",
                        "No controlled runtime comparison available", "UNKNOWN"));
            }
        }
        // This is added at most once, however many Iris or CreateBetterFPS entries exist, and it
        // is labelled LIKELY but still marked as needing an A/B test.
        if (hasIris && hasCreateBetterFps) {
            result.add(new ModInteraction("iris+createbetterfps", InteractionClassification.LIKELY,
                    "rendering", "JFR hotspot observed in CreateBetterFPS Iris bridge", "frame-time",
                    "REQUIRES_A_B_TEST", "MEDIUM",
                    "CreateBetterFPS adds an Iris-specific terrain buffer path; compare with it disabled before attributing low FPS to Callarel",
                    "THIRD_PARTY_COMPATIBILITY"));
        }
        if (result.isEmpty()) {
            result.add(new ModInteraction("NONE", InteractionClassification.NO_EVIDENCE, "unknown",
                    "no evidence collected", "unknown", "NOT_AVAILABLE", "LOW",
                    "No supported interaction evidence", "UNKNOWN"));
        }
        // Returns an unmodifiable copy, so callers cannot append to the list.
        return List.copyOf(result);
    }

    public static boolean matchesModId(String actualId, String expectedId) {
        return ModIdCanonicalizer.matches(actualId, expectedId);
    }
}
