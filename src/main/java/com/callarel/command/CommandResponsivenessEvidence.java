/*
 * An immutable record of how a command was handled: whether it was parsed, was scheduled and
 * returned before finishing. command and runtimeStatus must not be null.
 */
package com.callarel.command;

import java.util.Objects;

public record CommandResponsivenessEvidence(
        String command,
        boolean parsed,
        boolean scheduled,
        boolean returnedBeforeCompletion,
        String runtimeStatus
) {
    public CommandResponsivenessEvidence {
        Objects.requireNonNull(command, "command");
        Objects.requireNonNull(runtimeStatus, "runtimeStatus");
    }
}
