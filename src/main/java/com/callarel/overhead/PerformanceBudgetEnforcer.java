/*
 * Acts only on snapshots whose budget flag is set. It calls enterProtected on the work controller
 * with a reason message, then cancelLowPriority on the scheduler.
 */
package com.callarel.overhead;

import com.callarel.runtime.ZeroWorkController;
import com.callarel.scheduler.CallarelScheduler;

import java.util.Objects;

public final class PerformanceBudgetEnforcer {
    private final ZeroWorkController workController;
    private final CallarelScheduler scheduler;

    public PerformanceBudgetEnforcer(ZeroWorkController workController, CallarelScheduler scheduler) {
        this.workController = Objects.requireNonNull(workController, "workController");
        this.scheduler = Objects.requireNonNull(scheduler, "scheduler");
    }

    public void enforce(OverheadSnapshot snapshot) {
        Objects.requireNonNull(snapshot, "snapshot");
        if (!snapshot.budgetExceeded()) {
            return;
        }
        // Runs for every exceeded snapshot, not just the first, so repeated calls repeat both
        // actions.
        workController.enterProtected("Callarel overhead budget exceeded");
        scheduler.cancelLowPriority();
    }
}
