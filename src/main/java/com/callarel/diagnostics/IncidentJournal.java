/*
 * Keeps a bounded, thread-safe log of incidents: record stamps each entry with an increasing
 * sequence number and System.nanoTime, evicting the oldest entry once capacity is reached, and
 * snapshot returns an immutable copy in insertion order.
 */
package com.callarel.diagnostics;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;

public final class IncidentJournal {

    private final int capacity;
    private final ArrayDeque<IncidentRecord> records = new ArrayDeque<>();
    private long nextSequence;

    public IncidentJournal(int capacity) {
        if (capacity < 1) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.capacity = capacity;
    }

    public synchronized IncidentRecord record(IncidentType type, String message) {
        Objects.requireNonNull(type, "type");
        IncidentRecord incident = new IncidentRecord(++nextSequence, System.nanoTime(), type, message);
        // With capacity 3 and three entries stored, a fourth call drops sequence 1 and keeps 2, 3
        // and 4.
        if (records.size() == capacity) {
            records.removeFirst();
        }
        records.addLast(incident);
        return incident;
    }

    public synchronized List<IncidentRecord> snapshot() {
        return List.copyOf(records);
    }
}
