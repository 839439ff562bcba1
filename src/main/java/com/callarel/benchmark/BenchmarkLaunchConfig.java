/*
 * Reads benchmark launch settings from a marker file: the file's presence alone enables
 * benchmarking, and each trimmed line may set baseline or runId.
 */
package com.callarel.benchmark;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Benchmark launch settings read from the enable marker file under the runtime root. */
public record BenchmarkLaunchConfig(boolean enabled, boolean baseline, String runId) {
    public static BenchmarkLaunchConfig load(Path runtimeRoot) {
        if (runtimeRoot == null) return disabled();
        Path marker = runtimeRoot.resolve("callarel-benchmark").resolve("enable.properties");
        if (!Files.isRegularFile(marker)) return disabled();
        try {
            List<String> lines = Files.readAllLines(marker);
            boolean baseline = false;
            String runId = "";
            for (String line : lines) {
                String value = line.trim();
                // baseline=true matches in any case, but the runId= key must match exactly; if
                // several runId lines appear, the last one wins.
                if (value.equalsIgnoreCase("baseline=true")) baseline = true;
                if (value.startsWith("runId=")) runId = value.substring("runId=".length()).trim();
            }
            return new BenchmarkLaunchConfig(true, baseline, runId);
        } catch (IOException ignored) {
            return disabled();
        }
    }
    private static BenchmarkLaunchConfig disabled() { return new BenchmarkLaunchConfig(false, false, ""); }
}
