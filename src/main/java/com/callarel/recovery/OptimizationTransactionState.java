/*
 * Lifecycle states: seven forward steps from BASELINE to COMMITTED, then two recovery outcomes.
 */
package com.callarel.recovery;

public enum OptimizationTransactionState {
    BASELINE,
    PLAN,
    APPLY,
    WARM_UP,
    MEASURE,
    VERIFY,
    COMMITTED,
    ROLLED_BACK,
    QUARANTINED
}
