/*
 * Selects which area a diagnostic run covers.
 */
package com.callarel.diagnostics;

public enum DiagnosticMode { DEFAULT, CLIENT, SERVER, MODS, FULL }
