/*
 * Holds a working value and a separately committed fallback, both starting as the constructor's
 * non-null value. apply replaces only the working value, commit copies it into the fallback, and
 * restore copies the fallback back; each reference is atomic on its own, but a commit or restore
 * is two separate steps, not one atomic swap.
 */
package com.callarel.adaptive;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

public final class LastKnownGood<T> {
    private final AtomicReference<T> current;
    private final AtomicReference<T> lastKnownGood;

    public LastKnownGood(T initial) { T value=Objects.requireNonNull(initial,"initial"); current=new AtomicReference<>(value); lastKnownGood=new AtomicReference<>(value); }
    public T apply(T candidate) { T value=Objects.requireNonNull(candidate,"candidate"); current.set(value); return value; }
    public T commit() { T value=current.get(); lastKnownGood.set(value); return value; }
    public T restore() { T value=lastKnownGood.get(); current.set(value); return value; }
    public T current() { return current.get(); }
    public T lastKnownGood() { return lastKnownGood.get(); }
    /**
     * Every write stores a non-null value, so this Optional is never empty.
     */
    public Optional<T> snapshot() { return Optional.ofNullable(lastKnownGood.get()); }
}
