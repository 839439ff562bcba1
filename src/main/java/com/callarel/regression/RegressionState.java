/*
 * Outcomes of a regression check; INSUFFICIENT_DATA is also the initial state.
 */
package com.callarel.regression;

public enum RegressionState {
    STABLE,
    REGRESSION,
    INSUFFICIENT_DATA
}
