/*
 * Bounded priority queue of keyed tasks, each held in both the heap and a key map, so at most one
 * task per key is pending and duplicates are rejected. Callers submit or coalesce tasks, and a
 * worker calls runNext, which pops the highest-priority task under the lock and runs it outside
 * the lock. Cancelling only changes a task's state: the task stays queued until polled, and
 * runSafely then skips it. After close, every submit returns false.
 */
package com.callarel.scheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;

public final class CallarelScheduler implements AutoCloseable {
    private final int capacity;
    private final PriorityQueue<CallarelTask> queue = new PriorityQueue<>();
    private final Map<String, CallarelTask> byKey = new HashMap<>();
    private boolean shutdown;

    public CallarelScheduler(int capacity) {
        if (capacity < 1) throw new IllegalArgumentException("capacity must be positive");
        this.capacity = capacity;
    }

    /**
     * Replaces any pending task with the same key. The old task is marked obsolete and dropped
     * from both structures before the new one is submitted, and that submit can still fail if the
     * scheduler is shut down or full.
     */
    public synchronized boolean coalesce(CallarelTask task) {
        Objects.requireNonNull(task, "task");
        CallarelTask existing = byKey.get(task.key());
        if (existing != null) {
            existing.obsolete();
            queue.remove(existing);
            byKey.remove(existing.key());
        }
        return submit(task);
    }

    public synchronized int cancelOwner(String owner) {
        Objects.requireNonNull(owner, "owner");
        int cancelled = 0;
        for (CallarelTask task : queue) {
            if (owner.equals(task.owner())) {
                task.cancel();
                cancelled++;
            }
        }
        return cancelled;
    }


    public synchronized SchedulerSnapshot snapshot() {
        return new SchedulerSnapshot(queue.size(), byKey.size(), capacity, shutdown);
    }

    /**
     * Cancels queued tasks whose priority is at most the given value; the no-argument form uses 0.
     */
    public synchronized int cancelLowPriority(int maximumPriority) {
        int cancelled = 0;
        for (CallarelTask task : queue) {
            if (task.priority() <= maximumPriority && task.state() == TaskState.QUEUED) {
                task.cancel();
                cancelled++;
            }
        }
        return cancelled;
    }

    public synchronized int cancelLowPriority() { return cancelLowPriority(0); }

    public synchronized boolean submit(CallarelTask task) {
        Objects.requireNonNull(task, "task");
        if (shutdown || queue.size() >= capacity || byKey.containsKey(task.key())) return false;
        queue.add(task);
        byKey.put(task.key(), task);
        return true;
    }

    public synchronized CallarelTask poll() {
        CallarelTask task = queue.poll();
        if (task != null) byKey.remove(task.key());
        return task;
    }

    public void runNext() {
        CallarelTask task = poll();
        if (task != null) task.runSafely();
    }

    public synchronized boolean cancel(String key) {
        CallarelTask task = byKey.get(key);
        if (task == null) return false;
        task.cancel();
        return true;
    }

    public synchronized int depth() { return queue.size(); }
    public synchronized boolean isShutdown() { return shutdown; }

    @Override
    public synchronized void close() {
        shutdown = true;
        for (CallarelTask task : queue) task.cancel();
        queue.clear();
        byKey.clear();
    }
}
