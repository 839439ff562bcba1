/*
 * Bundles the three version strings into an immutable record, with runtime() filling it from the
 * build constants.
 */
package com.callarel;

import java.util.Objects;

public record CallarelVersionIdentity(
        String callarel,
        String minecraft,
        String neoforge
) {
    /**
     * A null component throws NullPointerException naming that component, so every instance holds
     * three non-null strings.
     */
    public CallarelVersionIdentity {
        Objects.requireNonNull(callarel, "callarel");
        Objects.requireNonNull(minecraft, "minecraft");
        Objects.requireNonNull(neoforge, "neoforge");
    }

    /**
     * Identity of the running build, taken from the CallarelVersion constants.
     */
    public static CallarelVersionIdentity runtime() {
        return new CallarelVersionIdentity(
                CallarelVersion.CURRENT,
                CallarelVersion.MINECRAFT,
                CallarelVersion.NEOFORGE
        );
    }
}
