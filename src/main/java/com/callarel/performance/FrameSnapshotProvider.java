package com.callarel.performance;

import java.util.function.Supplier;

/**
 * Global access point for frame-time snapshots. Until a provider is installed, or
 * when the installed provider fails, an unavailable snapshot is returned.
 */
public final class FrameSnapshotProvider {
    /**
     * Volatile so an install on one thread is seen by readers on others.
     */
    private static volatile Supplier<FrameTimeSnapshot> provider = FrameTimeSnapshot::unavailable;

    private FrameSnapshotProvider() {
    }

    public static void install(Supplier<FrameTimeSnapshot> clientProvider) {
        provider = clientProvider;
    }

    public static FrameTimeSnapshot snapshot() {
        try {
            // A null installed supplier throws here and is also turned into an unavailable
            // snapshot.
            return provider.get();
        } catch (RuntimeException | LinkageError unavailable) {
            return FrameTimeSnapshot.unavailable();
        }
    }
}
