/*
 * Classifies an optimization experiment from two report strings. It returns INSUFFICIENT_EVIDENCE
 * unless enough samples were taken, the run was fair and the comparator finds the reports
 * comparable. A harmful-regression marker in the experiment report rolls the module back and
 * journals the rollback; any other outcome is NEUTRAL, so BENEFICIAL is never returned here.
 */
package com.callarel.experiment;

import com.callarel.adaptive.OptimizationModule;
import com.callarel.diagnostics.DiagnosticReportComparator;
import com.callarel.diagnostics.IncidentJournal;
import com.callarel.diagnostics.IncidentType;

import java.util.Objects;

public final class ConservativeExperimentController {

    private final IncidentJournal incidents;
    private final int minimumSamples;

    public ConservativeExperimentController(IncidentJournal incidents, int minimumSamples) {
        this.incidents = Objects.requireNonNull(incidents, "incidents");
        // At least two samples are required; for example, minimumSamples 5 with samples 4 yields
        // INSUFFICIENT_EVIDENCE.
        if (minimumSamples < 2) {
            throw new IllegalArgumentException("minimumSamples must be at least 2");
        }
        this.minimumSamples = minimumSamples;
    }

    public ExperimentClassification classify(
            OptimizationModule module,
            String baselineReport,
            String experimentReport,
            int samples,
            boolean fair
    ) {
        Objects.requireNonNull(module, "module");
        if (samples < minimumSamples || !fair) {
            return ExperimentClassification.INSUFFICIENT_EVIDENCE;
        }

        DiagnosticReportComparator comparator = new DiagnosticReportComparator();
        // The experiment report is passed first and the baseline second.
        var comparison = comparator.compare(experimentReport, baselineReport);
        if (comparison.status() != DiagnosticReportComparator.ComparisonStatus.COMPARABLE) {
            return ExperimentClassification.INSUFFICIENT_EVIDENCE;
        }

        if (experimentReport.contains("REGRESSION: HARMFUL")) {
            module.rollback();
            incidents.record(
                    IncidentType.OPTIMIZATION_ROLLBACK,
                    module.id() + ": harmful experiment; " + comparison.reason()
            );
            return ExperimentClassification.HARMFUL;
        }

        return ExperimentClassification.NEUTRAL;
    }
}
