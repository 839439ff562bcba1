/*
 * Decides whether two text reports may be compared by checking that both list the same values for
 * a fixed set of fairness keys. Each report is parsed into key and value pairs from lines of the
 * form "key: value".
 */
package com.callarel.diagnostics;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class DiagnosticReportComparator {
    /**
     * Checked in this order; the first missing or differing key decides the reason.
     */
    private static final List<String> FAIRNESS_KEYS = List.of("Minecraft", "NeoForge", "Java", "OS", "Callarel");
    public enum ComparisonStatus { COMPARABLE, NOT_COMPARABLE }
    public record Comparison(ComparisonStatus status, String reason) { public Comparison { status = Objects.requireNonNull(status, "status"); reason = Objects.requireNonNull(reason, "reason"); } }
    public Comparison compare(String currentReport, String previousReport) {
        Objects.requireNonNull(currentReport, "currentReport"); Objects.requireNonNull(previousReport, "previousReport");
        Map<String, String> current = extract(currentReport), previous = extract(previousReport);
        for (String key : FAIRNESS_KEYS) {
            String currentValue = current.get(key), previousValue = previous.get(key);
            // A key that is absent, or marked UNKNOWN, NOT_AVAILABLE or NOT_VERIFIED in either
            // report, blocks the comparison.
            if (currentValue == null || previousValue == null || isUnavailable(currentValue) || isUnavailable(previousValue)) return new Comparison(ComparisonStatus.NOT_COMPARABLE, "Missing or unavailable fairness key: " + key);
            // Values must match exactly, including case.
            if (!currentValue.equals(previousValue)) return new Comparison(ComparisonStatus.NOT_COMPARABLE, "Fairness mismatch for " + key);
        }
        return new Comparison(ComparisonStatus.COMPARABLE, "Required fairness keys match");
    }
    private static Map<String, String> extract(String report) {
        Map<String, String> values = new LinkedHashMap<>();
        for (String line : report.lines().toList()) {
            // Lines without a colon, or starting with one, are skipped.
            int separator = line.indexOf(':'); if (separator <= 0) continue;
            String key = line.substring(0, separator).trim();
            // Example: " OS : abc " gives key "OS" and value "abc"; if a key repeats, the first
            // value is kept.
            values.putIfAbsent(key, line.substring(separator + 1).trim());
        }
        return values;
    }
    private static boolean isUnavailable(String value) { return value.equalsIgnoreCase("UNKNOWN") || value.equalsIgnoreCase("NOT_AVAILABLE") || value.equalsIgnoreCase("NOT_VERIFIED"); }
}
