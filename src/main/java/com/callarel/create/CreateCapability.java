/*
 * Describes one detected Create-related mod by id, version, side, status and reason; construction
 * throws NullPointerException if any component is null.
 */
package com.callarel.create;

import java.util.Objects;

public record CreateCapability(String modId, String version, String side, String status, String reason) {
    public CreateCapability {
        Objects.requireNonNull(modId, "modId");
        Objects.requireNonNull(version, "version");
        Objects.requireNonNull(side, "side");
        Objects.requireNonNull(status, "status");
        Objects.requireNonNull(reason, "reason");
    }
}
