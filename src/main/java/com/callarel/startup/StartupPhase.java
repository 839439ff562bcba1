package com.callarel.startup;

/** Fixed set of startup phases. */
public enum StartupPhase {
    /**
     * Declaration order is the expected startup order, from JVM_READY to READY.
     */
    JVM_READY, MOD_CONSTRUCTION, CONFIG, REGISTRATION, CLIENT_INIT, SERVER_INIT,
    DIAGNOSTICS_INIT, OPTIONAL_SYSTEM_INIT, READY
}
