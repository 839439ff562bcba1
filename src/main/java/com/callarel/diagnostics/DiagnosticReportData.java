/*
 * Immutable input for one diagnostic report: id, start instant, duration, final status, report
 * path status, the recorded stages, and one list of text lines for each report section.
 */
package com.callarel.diagnostics;

import java.time.Instant;
import java.util.List;
import java.util.Objects;

public record DiagnosticReportData(String testId, Instant date, long durationMillis, DiagnosticState status,
        String rootPathStatus, List<String> environmentLines, List<String> modLines, List<String> configurationLines,
        List<DiagnosticStage> stages, List<String> frameLines, List<String> serverLines, List<String> overheadLines,
        List<String> memoryLines, List<String> optimizationLines, List<String> compatibilityLines,
        List<String> interactionLines, List<String> bottleneckLines, List<String> impactLines,
        List<String> incidentLines, List<String> regressionLines, List<String> limitationLines) {
    /**
     * Id, date and status must not be null, and List.copyOf throws on any null list or null
     * element, so every section list is present and cannot change later. rootPathStatus may stay
     * null.
     */
    public DiagnosticReportData { Objects.requireNonNull(testId, "testId"); Objects.requireNonNull(date, "date"); Objects.requireNonNull(status, "status"); environmentLines = List.copyOf(environmentLines); modLines = List.copyOf(modLines); configurationLines = List.copyOf(configurationLines); stages = List.copyOf(stages); frameLines = List.copyOf(frameLines); serverLines = List.copyOf(serverLines); overheadLines = List.copyOf(overheadLines); memoryLines = List.copyOf(memoryLines); optimizationLines = List.copyOf(optimizationLines); compatibilityLines = List.copyOf(compatibilityLines); interactionLines = List.copyOf(interactionLines); bottleneckLines = List.copyOf(bottleneckLines); impactLines = List.copyOf(impactLines); incidentLines = List.copyOf(incidentLines); regressionLines = List.copyOf(regressionLines); limitationLines = List.copyOf(limitationLines); }
}
