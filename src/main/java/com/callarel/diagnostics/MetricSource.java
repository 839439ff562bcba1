/*
 * Where metric evidence came from; NOT_AVAILABLE is the fallback for unparseable source names.
 */
package com.callarel.diagnostics;

public enum MetricSource {
    LIVE_CURRENT_SESSION,
    LIVE_RUNTIME_HISTORY,
    CACHED_RUNTIME_HISTORY,
    HISTORICAL_RUNTIME_DATA,
    EXTERNAL_REPORT,
    NOT_AVAILABLE
}
