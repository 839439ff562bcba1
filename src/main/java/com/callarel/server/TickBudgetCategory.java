package com.callarel.server;

/** Runtime subsystem attribution for server tick budgeting. */
public enum TickBudgetCategory {
    /**
     * Categories for attributing time within a tick; OTHER is the fallback reported by hottest().
     */
    CREATE,
    ENTITIES,
    BLOCK_ENTITIES,
    CHUNKS,
    REDSTONE,
    PATHFINDING,
    NETWORK,
    SCHEDULED_TICKS,
    OTHER
}
