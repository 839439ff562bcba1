/*
 * Describes one optimization module with free-text side, thread model and enable and disable
 * conditions plus a risk level; the compact constructor rejects any null component but accepts
 * blank strings.
 */
package com.callarel.adaptive;

import java.util.Objects;

public record OptimizationModuleDescriptor(String moduleId, String description, String side, String threadModel, OptimizationRisk riskLevel, String enableCondition, String disableCondition) {
    public OptimizationModuleDescriptor { Objects.requireNonNull(moduleId,"moduleId"); Objects.requireNonNull(description,"description"); Objects.requireNonNull(side,"side"); Objects.requireNonNull(threadModel,"threadModel"); Objects.requireNonNull(riskLevel,"riskLevel"); Objects.requireNonNull(enableCondition,"enableCondition"); Objects.requireNonNull(disableCondition,"disableCondition"); }
}
