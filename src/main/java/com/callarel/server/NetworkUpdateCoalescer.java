/*
 * Suppresses runs of the same update key, letting one repeat through after window consecutive
 * suppressions. With window 2, the sequence a, a, a, a returns true, false, false, true. A
 * different key always emits and resets the count.
 */
package com.callarel.server;

import java.util.Objects;

public final class NetworkUpdateCoalescer {
    private final int window;
    private String lastKey = "";
    private int duplicates;
    private int emitted;

    public NetworkUpdateCoalescer(int window) {
        if (window < 1) throw new IllegalArgumentException("window must be positive");
        this.window = window;
    }

    public synchronized boolean emit(String key) {
        Objects.requireNonNull(key, "key");
        if (key.equals(lastKey) && duplicates < window) {
            duplicates++;
            return false;
        }
        lastKey = key;
        duplicates = 0;
        emitted++;
        return true;
    }

    public synchronized int emitted() { return emitted; }
    public synchronized int suppressed() { return duplicates; }
}
