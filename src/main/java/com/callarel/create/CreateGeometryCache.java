/*
 * Caches block-entity geometry under a seven-part key in a bounded, expiring cache and makes sure
 * each returned entry carries the caller's geometry version. get reads through the cache with the
 * loader, and when the stored version differs it calls the loader again, stamps the result with
 * the requested version and stores it; invalidate, clear and the counters act on that same cache.
 */
package com.callarel.create;

import com.callarel.memory.BoundedObjectCache;

import java.util.Objects;
import java.util.function.Function;

public final class CreateGeometryCache {
    private final BoundedObjectCache<GeometryKey, GeometryData> entries;

    public CreateGeometryCache() {
        // Defaults to 4096 entries that expire after 2,000,000,000 ns, that is two seconds.
        this(4096, 2_000_000_000L);
    }

    CreateGeometryCache(int maxSize, long expireNanos) {
        this.entries = new BoundedObjectCache<>(maxSize, expireNanos, "create-geometry");
    }

    public GeometryData get(
        GeometryKey key,
        long geometryVersion,
        long nowNanos,
        Function<GeometryKey, GeometryData> loader
    ) {
        Objects.requireNonNull(key, "key");
        Objects.requireNonNull(loader, "loader");
        GeometryData cached = entries.get(key, nowNanos, loader);
        if (cached.geometryVersion() == geometryVersion) {
            return cached;
        }
        GeometryData refreshed = Objects.requireNonNull(loader.apply(key), "loader result");
        if (refreshed.geometryVersion() != geometryVersion) {
            // Example: a cached entry at version 3 requested as version 4, with the loader still
            // returning version 3 and descriptor d, is stored and returned as version 4 with d, so
            // the next request for 4 matches at once.
            refreshed = new GeometryData(geometryVersion, refreshed.descriptor());
        }
        entries.put(key, refreshed, nowNanos);
        return refreshed;
    }

    public void invalidate(GeometryKey key) {
        entries.remove(key);
    }

    public void clear() {
        entries.clear();
    }

    public int size() {
        return entries.size();
    }

    public long hits() {
        return entries.hits();
    }

    public long misses() {
        return entries.misses();
    }

    public long evictions() {
        return entries.evictions();
    }

    /**
     * Every component takes part in record equality, so changing any one, such as the backend or
     * shader state, gives a separate cache entry.
     */
    public record GeometryKey(
        String blockEntityType,
        String modelState,
        String orientation,
        String material,
        String renderLayer,
        String backend,
        String shaderState
    ) {
        public GeometryKey {
            blockEntityType = Objects.requireNonNull(blockEntityType, "blockEntityType");
            modelState = Objects.requireNonNull(modelState, "modelState");
            orientation = Objects.requireNonNull(orientation, "orientation");
            material = Objects.requireNonNull(material, "material");
            renderLayer = Objects.requireNonNull(renderLayer, "renderLayer");
            backend = Objects.requireNonNull(backend, "backend");
            shaderState = Objects.requireNonNull(shaderState, "shaderState");
        }
    }

    public record GeometryData(long geometryVersion, String descriptor) {
        public GeometryData {
            if (geometryVersion < 0L) {
                throw new IllegalArgumentException("geometryVersion must be non-negative");
            }
            descriptor = Objects.requireNonNull(descriptor, "descriptor");
        }
    }
}
