/*
 * Memoizes values per key under two limits: a maximum entry count, enforced by evicting the least
 * recently accessed entry, and an age limit measured from when each entry was stored. Callers pass
 * the current time in nanoseconds to put, get and cleanup, so the cache reads no clock itself and
 * applies expiry only during those calls. get() loads missing or stale values through the caller's
 * loader and stores the result. Hit, miss and eviction counters accumulate across all calls, and
 * clear() does not reset them.
 */
package com.callarel.memory;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

public final class BoundedObjectCache<K, V> {

    private final int maxSize;
    private final long expireNanos;
    private final String owner;
    private final LinkedHashMap<K, Entry<V>> entries;

    private long hits;
    private long misses;
    private long evictions;

    public BoundedObjectCache(int maxSize,
                              long expireNanos,
                              String owner) {
        if (maxSize < 1 || expireNanos < 1L) {
            throw new IllegalArgumentException("invalid cache budget");
        }

        this.maxSize = maxSize;
        this.expireNanos = expireNanos;
        this.owner = Objects.requireNonNull(owner, "owner");
        // Access order (true) moves a key to the tail on get and put, so the head of the iteration
        // is always the least recently used entry.
        this.entries = new LinkedHashMap<>(16, 0.75f, true);
    }

    public synchronized void put(K key, V value, long nowNanos) {
        Objects.requireNonNull(key, "key");

        // Expired entries go first, so the size check below evicts a live entry only when the
        // cache is still full. Those expiry removals also count as evictions.
        cleanup(nowNanos);
        // Storing an existing key again resets its age without growing the map, so no eviction
        // follows. Null values are accepted.
        entries.put(key, new Entry<>(value, nowNanos));

        // Access order keeps the least recently used entry first.
        if (entries.size() > maxSize) {
            Iterator<Map.Entry<K, Entry<V>>> iterator =
                    entries.entrySet().iterator();

            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                evictions++;
            }
        }
    }

    public synchronized V get(K key,
                              long nowNanos,
                              Function<K, V> loader) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(loader, "loader");

        // After cleanup every remaining entry passes the age test below. For example, with
        // expireNanos 100 and an entry stored at 0, a get at 100 hits (100 is not greater than
        // 100), while a get at 101 removes the entry and calls the loader.
        cleanup(nowNanos);

        Entry<V> existing = entries.get(key);
        if (existing != null
                && nowNanos - existing.createdNanos <= expireNanos) {
            hits++;
            return existing.value;
        }

        misses++;
        // The loader runs while the lock is held, so a slow loader blocks every other call on this
        // cache. If it throws, nothing is stored, but misses has already been counted.
        V value = loader.apply(key);
        entries.put(key, new Entry<>(value, nowNanos));
        if (entries.size() > maxSize) {
            Iterator<Map.Entry<K, Entry<V>>> iterator =
                    entries.entrySet().iterator();

            if (iterator.hasNext()) {
                iterator.next();
                iterator.remove();
                evictions++;
            }
        }

        return value;
    }

    public synchronized void clear() {
        entries.clear();
    }

    public synchronized void remove(K key) {
        entries.remove(Objects.requireNonNull(key, "key"));
    }

    /**
     * Scans every entry on each call. Iterating entrySet does not change the access order.
     */
    public synchronized void cleanup(long nowNanos) {
        Iterator<Map.Entry<K, Entry<V>>> iterator =
                entries.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<K, Entry<V>> entry = iterator.next();

            if (nowNanos - entry.getValue().createdNanos
                    > expireNanos) {
                iterator.remove();
                evictions++;
            }
        }
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized long hits() {
        return hits;
    }

    public synchronized long misses() {
        return misses;
    }

    public synchronized long evictions() {
        return evictions;
    }

    public String owner() {
        return owner;
    }

    public int maxSize() {
        return maxSize;
    }

    /**
     * Stores the value together with the caller-supplied time it was stored.
     */
    private record Entry<V>(V value, long createdNanos) {
    }
}
