/*
 * Immutable incident entry whose compact constructor rejects a null type or message with
 * NullPointerException.
 */
package com.callarel.diagnostics;

import java.util.Objects;

public record IncidentRecord(
        long sequence,
        long timestampNanos,
        IncidentType type,
        String message
) {

    public IncidentRecord {
        Objects.requireNonNull(type, "type");
        Objects.requireNonNull(message, "message");
    }
}
