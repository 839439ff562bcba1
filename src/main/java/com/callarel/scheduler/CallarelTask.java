/*
 * A unit of scheduled work with a key, an owner and a priority. Its state leaves QUEUED only for
 * RUNNING, CANCELLED or OBSOLETE, and from RUNNING becomes COMPLETED or FAILED.
 */
package com.callarel.scheduler;

import java.util.Objects;

public final class CallarelTask implements Comparable<CallarelTask> {
    private final String key;
    private final String owner;
    private final int priority;
    private final Runnable action;
    private TaskState state = TaskState.QUEUED;

    public CallarelTask(String key, int priority, Runnable action) {
        this("callarel", key, priority, action);
    }
    public CallarelTask(String owner, String key, int priority, Runnable action) {
        this.owner = Objects.requireNonNull(owner, "owner");
        this.key = Objects.requireNonNull(key, "key");
        this.priority = priority;
        this.action = Objects.requireNonNull(action, "action");
    }

    public String key() { return key; }
    public String owner() { return owner; }
    public int priority() { return priority; }
    public synchronized TaskState state() { return state; }

    /**
     * The QUEUED check and the switch to RUNNING happen under the lock, so a task starts once. The
     * action itself runs unlocked, so a cancel during it has no effect, and a thrown
     * RuntimeException only marks the task FAILED.
     */
    void runSafely() {
        synchronized (this) {
            if (state != TaskState.QUEUED) return;
            state = TaskState.RUNNING;
        }
        try {
            action.run();
            synchronized (this) { state = TaskState.COMPLETED; }
        } catch (RuntimeException failure) {
            synchronized (this) { state = TaskState.FAILED; }
        }
    }

    public synchronized void cancel() { if (state == TaskState.QUEUED) state = TaskState.CANCELLED; }

    public synchronized void obsolete() { if (state == TaskState.QUEUED) state = TaskState.OBSOLETE; }

    /**
     * The comparison is reversed so a PriorityQueue yields higher priorities first; for example,
     * priority 5 comes out before 1.
     */
    @Override public int compareTo(CallarelTask other) { return Integer.compare(other.priority, this.priority); }
}
