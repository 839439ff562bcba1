/*
 * Release lifecycle stages; VersionRegistry moves its current and last-good pointers only for
 * STABLE.
 */
package com.callarel.version;

public enum ReleaseState {
    DEVELOPMENT,
    TESTING,
    RELEASE_CANDIDATE,
    STABLE,
    QUARANTINED,
    ROLLED_BACK
}
