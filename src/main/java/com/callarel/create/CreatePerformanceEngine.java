/*
 * Throttles Create visual work: classify ranks an object by distance and screen share, cadence
 * turns that rank and the adaptive state into a tick interval, and shouldPerformVisualUpdate runs
 * or defers work against the counter beginTick advances. Transforms and dirty flags live in
 * expiring caches, geometry in its own cache, and computation, reuse and deferral totals are kept;
 * classify, geometry and geometryCache skip the instance lock.
 */
package com.callarel.create;

import com.callarel.memory.BoundedObjectCache;
import com.callarel.optimization.AdaptiveState;

import java.util.Objects;
import java.util.function.Function;

public final class CreatePerformanceEngine {
    private final BoundedObjectCache<Long, CachedTransform> transforms;
    private final BoundedObjectCache<Long, Boolean> dirty;
    private final CreateGeometryCache geometry;
    private AdaptiveState state = AdaptiveState.SAFE;
    private long computations;
    private long reused;
    private long deferred;
    private int tick;

    public CreatePerformanceEngine() {
        // Both caches hold up to 2048 entries expiring after one second.
        this.transforms = new BoundedObjectCache<>(2048, 1_000_000_000L, "create-transform");
        this.dirty = new BoundedObjectCache<>(2048, 1_000_000_000L, "create-dirty");
        this.geometry = new CreateGeometryCache();
    }

    public synchronized void setState(AdaptiveState state) {
        this.state = Objects.requireNonNull(state, "state");
    }

    public synchronized AdaptiveState state() {
        return state;
    }

    public synchronized void beginTick() {
        tick++;
    }

    public ScreenImportance classify(double distanceSq, boolean onScreen, double screenFraction) {
        if (!onScreen) {
            return ScreenImportance.OFFSCREEN;
        }
        // Thresholds are squared distances: 64 blocks is 4096 and 96 blocks is 9216. Example: 50
        // blocks away (2500) at 5% of the screen is HIGH, at 2% MEDIUM, below 1% LOW.
        if (distanceSq <= 64.0 * 64.0 && screenFraction >= 0.04) {
            return ScreenImportance.HIGH;
        }
        if (distanceSq <= 96.0 * 96.0 && screenFraction >= 0.01) {
            return ScreenImportance.MEDIUM;
        }
        return ScreenImportance.LOW;
    }

    public synchronized boolean shouldPerformVisualUpdate(long id, ScreenImportance importance, boolean gameplayRelevant) {
        // && binds tighter than ||, so gameplay-relevant work always runs and HIGH runs every tick
        // except under EMERGENCY.
        if (gameplayRelevant || importance == ScreenImportance.HIGH && state != AdaptiveState.EMERGENCY) {
            computations++;
            return true;
        }
        int cadence = cadence(importance);
        // Example: LOW under AGGRESSIVE has cadence 8, so it runs on ticks 0, 8 and 16 and is
        // deferred on the seven ticks between each.
        if (tick % cadence == 0) {
            computations++;
            return true;
        }
        deferred++;
        return false;
    }

    public synchronized CachedTransform transform(long id, long version, double x, double y, double z, double yaw, long nowNanos) {
        // Set when the loader builds the transform, so a fresh one counts as a computation.
        boolean[] loaded = {false};
        CachedTransform cached = transforms.get(
            id,
            nowNanos,
            ignored -> {
                loaded[0] = true;
                return new CachedTransform(version, x, y, z, yaw);
            }
        );
        // Only the version decides reuse: a cached transform with that version is returned even
        // when the given position or yaw differ.
        if (!loaded[0] && cached.version() == version) {
            reused++;
            return cached;
        }
        CachedTransform next = new CachedTransform(version, x, y, z, yaw);
        transforms.put(id, next, nowNanos);
        computations++;
        return next;
    }

    public synchronized boolean consumeDirty(long id, long nowNanos) {
        // The loader yields TRUE for an id without a usable entry, so such an id reads as dirty;
        // reporting dirty stores FALSE, and it stays clean until markDirty runs.
        Boolean flag = dirty.get(id, nowNanos, ignored -> Boolean.TRUE);
        if (Boolean.TRUE.equals(flag)) {
            dirty.put(id, Boolean.FALSE, nowNanos);
            return true;
        }
        return false;
    }

    public synchronized void markDirty(long id, long nowNanos) {
        dirty.put(id, Boolean.TRUE, nowNanos);
    }

    public CreateGeometryCache.GeometryData geometry(
        CreateGeometryCache.GeometryKey key,
        long geometryVersion,
        long nowNanos,
        Function<CreateGeometryCache.GeometryKey, CreateGeometryCache.GeometryData> loader
    ) {
        return geometry.get(key, geometryVersion, nowNanos, loader);
    }

    public CreateGeometryCache geometryCache() {
        return geometry;
    }

    public synchronized int cadence(ScreenImportance importance) {
        int base = switch (importance) {
            case HIGH -> 1;
            case MEDIUM -> 2;
            case LOW -> 4;
            case OFFSCREEN -> 20;
        };
        return switch (state) {
            // Examples: OFFSCREEN base 20 becomes 10 under NORMAL or SAFE and 80 under EMERGENCY;
            // HIGH stays at 1 because max keeps the halved value from reaching 0.
            case NORMAL, SAFE -> Math.max(1, base / 2);
            case MODERATE -> base;
            case AGGRESSIVE -> base * 2;
            case EMERGENCY -> base * 4;
        };
    }

    public synchronized long computations() { return computations; }
    public synchronized long reused() { return reused; }
    public synchronized long deferred() { return deferred; }

    public record CachedTransform(long version, double x, double y, double z, double yaw) {}
}
