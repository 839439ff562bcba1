/*
 * Moves an optimization transaction and its module into rollback or quarantine together, then
 * records a journal incident for the outcome. Each method checks all three arguments for null
 * before changing anything. It then steps the transaction first and the module second, and builds
 * the message from the transaction state read after the change.
 */
package com.callarel.recovery;

import com.callarel.adaptive.OptimizationModule;
import com.callarel.diagnostics.IncidentJournal;
import com.callarel.diagnostics.IncidentRecord;
import com.callarel.diagnostics.IncidentType;

import java.util.Objects;

public final class OptimizationIncidentBridge {
    private final IncidentJournal journal;

    public OptimizationIncidentBridge(IncidentJournal journal) {
        this.journal = Objects.requireNonNull(journal, "journal");
    }

    public IncidentRecord rollback(
            OptimizationModule module,
            OptimizationTransaction<?> transaction,
            String reason
    ) {
        Objects.requireNonNull(module, "module");
        Objects.requireNonNull(transaction, "transaction");
        Objects.requireNonNull(reason, "reason");

        // The transaction goes first. It throws IllegalStateException when already committed or
        // quarantined, so a refused rollback leaves the module and journal untouched.
        transaction.rollback();
        module.rollback();

        return journal.record(
                IncidentType.OPTIMIZATION_ROLLBACK,
                module.id() + ": rollback; transaction=" + transaction.state() + "; reason=" + reason
        );
    }

    public IncidentRecord quarantine(
            OptimizationModule module,
            OptimizationTransaction<?> transaction,
            String reason
    ) {
        Objects.requireNonNull(module, "module");
        Objects.requireNonNull(transaction, "transaction");
        Objects.requireNonNull(reason, "reason");

        // The transaction refuses quarantine only when COMMITTED, so an already rolled-back
        // transaction can still be quarantined here.
        transaction.quarantine();
        module.quarantine();

        return journal.record(
                IncidentType.OPTIMIZATION_QUARANTINE,
                module.id() + ": quarantine; transaction=" + transaction.state() + "; reason=" + reason
        );
    }
}
