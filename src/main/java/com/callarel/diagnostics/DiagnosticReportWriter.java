/*
 * Renders report data as a fixed sequence of header lines and numbered sections, then writes it to
 * a UTF-8 text file in the resolved directory. After writing, it reads back the file's metadata
 * and checks the rendered text for the header, test id and status, throwing IOException if any
 * check fails.
 */
package com.callarel.diagnostics;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

public final class DiagnosticReportWriter {
    /**
     * An Instant has no time zone, so UTC is attached for the formatter; the pattern also keeps
     * colons out of the file name.
     */
    private static final DateTimeFormatter FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss").withZone(ZoneOffset.UTC);
    public Path write(DiagnosticReportData data, ReportPathResolver.ResolvedReportPath resolved) throws IOException {
        Objects.requireNonNull(data, "data"); Objects.requireNonNull(resolved, "resolved");
        // Creates any missing parent directories.
        Files.createDirectories(resolved.directory());
        // The timestamp and test id together give each run its own name.
        String filename = "Callarel-Performance-Report-" + FILE_TIME.format(data.date()) + "-" + data.testId() + ".txt";
        Path report = resolved.directory().resolve(filename);
        String content = render(data);
        // With no open options, an existing file of the same name is replaced.
        Files.writeString(report, content, StandardCharsets.UTF_8);
        // Any failed check throws IOException instead of returning the path.
        if (!Files.isRegularFile(report) || Files.size(report) == 0L || !content.contains("CALLAREL PERFORMANCE DIAGNOSTIC REPORT") || !content.contains("TEST ID: " + data.testId()) || !content.contains("STATUS: " + data.status())) throw new IOException("diagnostic report integrity validation failed");
        return report;
    }

    public String render(DiagnosticReportData data) {
        StringBuilder output = new StringBuilder(4096);
        line(output, "CALLAREL PERFORMANCE DIAGNOSTIC REPORT"); line(output, "TEST ID: " + data.testId());
        line(output, "DATE: " + data.date()); line(output, "DURATION: " + data.durationMillis() + " ms");
        line(output, "STATUS: " + data.status()); line(output, "ROOT_REPORT_PATH: " + data.rootPathStatus());
        section(output, "1. ENVIRONMENT", data.environmentLines()); section(output, "2. MOD INVENTORY", data.modLines());
        section(output, "3. CALLAREL CONFIGURATION", data.configurationLines());
        // One line per stage, in list order, listing its timings, sample counts and result.
        section(output, "4. DIAGNOSTIC STAGES", data.stages().stream().map(stage -> stage.state() + " status=RECORDED durationNanos=" + stage.durationNanos() + " samples=" + stage.sampleCount() + " discarded=" + stage.discardedSamples() + " unavailable=" + stage.unavailableMeasurements() + " result=" + stage.result()).toList());
        section(output, "5. FRAME PERFORMANCE", data.frameLines()); section(output, "6. SERVER PERFORMANCE", data.serverLines());
        section(output, "7. CALLAREL OVERHEAD", data.overheadLines()); section(output, "8. MEMORY", data.memoryLines());
        section(output, "9. OPTIMIZATION STATE", data.optimizationLines()); section(output, "10. COMPATIBILITY", data.compatibilityLines());
        section(output, "11. MOD INTERACTION ANALYSIS", data.interactionLines()); section(output, "12. BOTTLENECK ANALYSIS", data.bottleneckLines());
        section(output, "13. CALLAREL IMPACT", data.impactLines()); section(output, "14. INCIDENTS", data.incidentLines());
        section(output, "15. REGRESSION ANALYSIS", data.regressionLines()); section(output, "16. FINAL DIAGNOSIS", data.bottleneckLines());
        section(output, "17. LIMITATIONS", data.limitationLines());
        return output.toString();
    }

    /**
     * A dashed rule and the title come before each section; an empty list leaves just the heading.
     */
    private static void section(StringBuilder output, String title, List<String> lines) {
        line(output, "----------------------------------------"); line(output, title); for (String value : lines) line(output, value);
    }
    /**
     * Uses the platform line separator, so line endings depend on the operating system.
     */
    private static void line(StringBuilder output, String value) { output.append(value).append(System.lineSeparator()); }
}
