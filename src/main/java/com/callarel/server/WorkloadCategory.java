/*
 * Lists the workload sources that key budgets, samples and attribution totals.
 */
package com.callarel.server;

/** Closed taxonomy of workload sources. */
public enum WorkloadCategory {
    WORLD, CHUNK, ENTITY, BLOCK_ENTITY, BLOCK_TICK, FLUID_TICK, SCHEDULED_TICK,
    REDSTONE, AI, PATHFINDING, NETWORK, PLUGIN, MOD_EVENT, SCHEDULER,
    GC_MEMORY, IO, SYNCHRONIZATION, UNKNOWN
}
