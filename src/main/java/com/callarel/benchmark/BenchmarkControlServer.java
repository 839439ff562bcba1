package com.callarel.benchmark;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/** Localhost-only benchmark control surface, plus a polled command file. */
public final class BenchmarkControlServer {
    public static final int DEFAULT_PORT = 18762;
    /**
     * 50 ms between file reads, so calling pollCommandFile often touches the disk at most once per
     * window.
     */
    private static final long COMMAND_POLL_INTERVAL_NANOS = 50_000_000L;
    private HttpServer server;
    /** The request thread of the running server; stopServer shuts it down with the server. */
    private ExecutorService controlExecutor;
    private final Path commandFile;
    private final ExecutorService commandPoller = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "callarel-benchmark-command-poller");
        t.setDaemon(true);
        return t;
    });
    /**
     * Set while a read is queued or running, so a second read is not queued on top of it.
     */
    private final AtomicBoolean pollInFlight = new AtomicBoolean();
    private final AtomicLong nextPollNanos = new AtomicLong();
    /**
     * Latest command read but not yet applied; a newer read overwrites one that was never applied.
     */
    private final AtomicReference<String> pendingCommand = new AtomicReference<>();

    public BenchmarkControlServer(Path runtimeRoot) {
        this.commandFile = runtimeRoot.resolve("callarel-benchmark").resolve("command.json");
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        // The command directory is created before the port is bound; if this throws, start stops
        // and no server is set.
        Files.createDirectories(commandFile.getParent());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), DEFAULT_PORT), 0);
        server.createContext("/status", this::status);
        server.createContext("/start", this::startScenario);
        server.createContext("/stop", this::stop);
        // /reset asks for SERVER_IDLE, which the controller answers with BUSY while a run is
        // active instead of interrupting it.
        server.createContext("/reset", exchange -> respond(exchange, 200, BenchmarkController.INSTANCE.start("SERVER_IDLE")));
        server.setExecutor(controlExecutor = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "callarel-benchmark-control"); t.setDaemon(true); return t; }));
        server.start();
    }

    /** Consumes an already-read command and queues the next command file read in the background. */
    public void pollCommandFile() {
        // Applying the previous read first means a command takes effect on the call after it was
        // read, never on the poller thread.
        String command = pendingCommand.getAndSet(null);
        if (command != null) applyCommand(command);

        long now = System.nanoTime();
        // Returns without reading while the 50 ms window is open or a read is in flight; the
        // compare-and-set lets only one caller take the slot.
        if (now < nextPollNanos.get() || !pollInFlight.compareAndSet(false, true)) return;
        nextPollNanos.set(now + COMMAND_POLL_INTERVAL_NANOS);
        commandPoller.execute(() -> {
        try {
            if (!Files.isRegularFile(commandFile)) return;
            String raw = Files.readString(commandFile, StandardCharsets.UTF_8).trim().toUpperCase(Locale.ROOT);
            // Deleting after reading means each command is applied once. If the read or the delete
            // throws, nothing is queued, and a file left in place is read again on a later poll.
            Files.deleteIfExists(commandFile);
            if (!raw.isBlank()) pendingCommand.set(raw);
        } catch (IOException ignored) {
        } finally {
            pollInFlight.set(false);
        }
        });
    }

    private static void applyCommand(String raw) {
        // STOP is checked first, so text that contains both words stops. Matching is by substring
        // of the upper-cased text, not by JSON parsing.
        if (raw.contains("STOP")) {
            BenchmarkController.INSTANCE.stop();
        } else if (raw.contains("START")) {
            String scenario = "SERVER_IDLE";
            int idx = raw.indexOf("SCENARIO");
            // Takes the run of letters, digits and underscores after the last SCENARIO and its
            // separators, across line breaks; for "{SCENARIO: CHUNK_LOAD}" that gives CHUNK_LOAD.
            if (idx >= 0) scenario = raw.replaceAll("(?s).*SCENARIO[^A-Z]*", "").replaceAll("(?s)[^A-Z0-9_].*", "");
            // A SCENARIO key followed only by separators yields an empty name, which falls back to
            // SERVER_IDLE.
            if (scenario.isBlank()) scenario = "SERVER_IDLE";
            BenchmarkController.INSTANCE.start(scenario);
        }
    }

    public synchronized void stopServer() {
        // The executor is shut down after the server stops so its daemon request thread ends.
        if (server != null) { server.stop(0); server = null; controlExecutor.shutdown(); }
    }

    private void status(HttpExchange exchange) throws IOException { respond(exchange, 200, BenchmarkController.INSTANCE.statusJson()); }
    private void startScenario(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String scenario = "SERVER_IDLE";
        // Takes everything after the first scenario= up to the next &; the query
        // scenario=chunk_load&x=1 gives chunk_load, passed on with its case unchanged.
        if (query != null && query.contains("scenario=")) scenario = query.substring(query.indexOf("scenario=") + 9).replaceAll("&.*", "");
        respond(exchange, 200, BenchmarkController.INSTANCE.start(scenario));
    }
    private void stop(HttpExchange exchange) throws IOException { respond(exchange, 200, BenchmarkController.INSTANCE.stop()); }
    /**
     * Every reply is labelled JSON, including plain strings such as STARTED: or BUSY:, and the
     * length sent is the UTF-8 byte count.
     */
    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes=body.getBytes(StandardCharsets.UTF_8); exchange.getResponseHeaders().set("Content-Type","application/json; charset=utf-8"); exchange.sendResponseHeaders(code,bytes.length);
        try(OutputStream out=exchange.getResponseBody()){out.write(bytes);}    }
}
