/*
 * Lifecycle states of a CallarelTask, starting at QUEUED.
 */
package com.callarel.scheduler;

public enum TaskState { QUEUED, RUNNING, COMPLETED, CANCELLED, FAILED, OBSOLETE }
