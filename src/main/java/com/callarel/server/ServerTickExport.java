/*
 * Writes one JSON line per tick duration into callarel-report/benchmark-runtime under the given
 * root, after a header line naming the run. The constructor opens and truncates the file and
 * registers a shutdown hook that calls close. accept appends lines and flushes every 20; close
 * does a final flush and shuts the writer, after which accept ignores input.
 */
package com.callarel.server;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Objects;
import java.util.function.LongConsumer;

/** Streams server tick durations to a JSONL evidence file during a benchmark. */
public final class ServerTickExport implements LongConsumer, AutoCloseable {
    private final Path output;
    private final String runId;
    private final BufferedWriter writer;
    /**
     * Lines written since the last flush; reset to 0 at each 20-line flush.
     */
    private int pending;
    private boolean closed;

    public ServerTickExport(Path runtimeRoot, String runId) throws IOException {
        this.runId = Objects.requireNonNull(runId, "runId");
        Path directory = runtimeRoot.resolve("callarel-report").resolve("benchmark-runtime");
        Files.createDirectories(directory);
        this.output = directory.resolve("server-ticks-" + safe(runId) + ".jsonl");
        this.writer = Files.newBufferedWriter(output, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        // If the header cannot be written, the writer is closed and the error rethrown, so no open
        // file is left and no hook is registered.
        try {
            writer.write("{\"runId\":\"" + escape(runId) + "\",\"kind\":\"server-tick\"}\n");
            writer.flush();
        } catch (IOException failure) {
            writer.close();
            throw failure;
        }
        // Ensures a partial benchmark still receives a final flush on normal JVM shutdown.
        Runtime.getRuntime().addShutdownHook(new Thread(this::close, "callarel-tick-export-close"));
    }

    @Override public synchronized void accept(long nanos) {
        if (closed) return;
        try {
            writer.write("{\"runId\":\"" + escape(runId) + "\",\"nanos\":" + nanos + "}\n");
            if (++pending >= 20) { writer.flush(); pending = 0; }
        } catch (IOException failure) {
            throw new IllegalStateException("Unable to export server tick evidence", failure);
        }
    }

    /**
     * Marked closed before flushing, so a failed close is never retried; the file is closed even
     * when the flush fails.
     */
    @Override public synchronized void close() {
        if (closed) return;
        closed = true;
        try (writer) { writer.flush(); } catch (IOException failure) { throw new UncheckedIOException("Unable to close server tick evidence", failure); }
    }

    /**
     * Replaces every character outside letters, digits, underscore, dot and hyphen, so "run 1/a"
     * becomes run_1_a in the file name.
     */
    private static String safe(String value) { return value.replaceAll("[^A-Za-z0-9_.-]", "_"); }
    private static String escape(String value) { return value.replace("\\", "\\\\").replace("\"", "\\\""); }
}
