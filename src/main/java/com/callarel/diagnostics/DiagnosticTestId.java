/*
 * Builds test ids from the clock's local time and a process-wide counter.
 */
package com.callarel.diagnostics;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicLong;

public final class DiagnosticTestId {
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss");
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private DiagnosticTestId() {}
    /**
     * The counter wraps modulo 10000, so the 10,001st id ends in 0001 and ids created in the same
     * second can repeat.
     */
    public static String create(Clock clock) { long sequence = SEQUENCE.incrementAndGet() % 10_000L; return "FX-" + LocalDateTime.now(clock).format(FORMAT) + "-" + String.format("%04d", sequence); }
}
