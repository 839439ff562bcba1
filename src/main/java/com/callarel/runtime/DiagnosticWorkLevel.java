/*
 * How much diagnostic work DiagnosticWorkPolicy allows, from full to none.
 */
package com.callarel.runtime;

public enum DiagnosticWorkLevel { FULL, REDUCED, CORE_ONLY, STOPPED }
