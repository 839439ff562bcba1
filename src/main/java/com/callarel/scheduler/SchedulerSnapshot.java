/*
 * Point-in-time counts and limits from CallarelScheduler.snapshot.
 */
package com.callarel.scheduler;

public record SchedulerSnapshot(int queuedTasks, int trackedTasks, int capacity, boolean shutdown) {}
