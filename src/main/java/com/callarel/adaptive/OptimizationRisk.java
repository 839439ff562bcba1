/*
 * Three-level risk rating attached to a module descriptor.
 */
package com.callarel.adaptive;

public enum OptimizationRisk { LOW, MEDIUM, HIGH }
