/*
 * Picks out artifact records whose mod id is exactly "callarel" and ignores all others. From the
 * active group it derives a count, a duplicate flag, a clean flag and one version string. These
 * values are returned together in an immutable result record.
 */
package com.callarel.version;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Sorts artifact records with modId "callarel" into active and stale groups.
 */
public final class CallarelModrinthStateAnalyzer {

    private CallarelModrinthStateAnalyzer() {}

    public static CallarelModrinthStateAnalysis analyze(List<CallarelArtifactRecord> artifacts) {
        Objects.requireNonNull(artifacts, "artifacts");

        List<CallarelArtifactRecord> stale = new ArrayList<>();
        List<CallarelArtifactRecord> active = new ArrayList<>();

        for (CallarelArtifactRecord artifact : artifacts) {
            // The match is case-sensitive, so "Callarel" counts as a different mod and is skipped.
            boolean isCallarel = artifact.modId().equals("callarel");

            if (isCallarel && artifact.active() && artifact.physicalFileExists()) {
                active.add(artifact);
            }

            // This condition is the complement of the one above, so each matching record lands in
            // exactly one list.
            if (isCallarel && (!artifact.active() || !artifact.physicalFileExists())) {
                stale.add(artifact);
            }
        }

        boolean hasDuplicate = active.size() > 1;
        // Clean needs no stale records and at most one active one; an empty input is clean, while
        // one active plus one stale record is not.
        boolean clean = !hasDuplicate && stale.isEmpty() && active.size() <= 1;

        // With duplicates, the version reported is that of the first active record in input order;
        // with no active record it is null.
        return new CallarelModrinthStateAnalysis(
                List.copyOf(stale),
                List.copyOf(active),
                active.size(),
                hasDuplicate,
                clean,
                active.isEmpty() ? null : active.getFirst().version()
        );
    }

    /**
     * Both lists are built with List.copyOf, so callers cannot modify them.
     */
    public record CallarelModrinthStateAnalysis(
            List<CallarelArtifactRecord> staleReferences,
            List<CallarelArtifactRecord> activeCallarel,
            int activeCallarelCount,
            boolean hasDuplicateCallarel,
            boolean isClean,
            String activeCallarelVersion
    ) {
        public CallarelModrinthStateAnalysis {
            Objects.requireNonNull(staleReferences, "staleReferences");
            Objects.requireNonNull(activeCallarel, "activeCallarel");
        }
    }
}
