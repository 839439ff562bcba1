package com.callarel.config;

import java.util.OptionalInt;

/**
 * Describes one setting: its type, default and bounds, who sees it, what it costs, whether
 * Callarel ever changes it by itself, and whether the user may change it.
 */
public record SettingMetadata(
        String key,
        Class<?> valueType,
        Object defaultValue,
        OptionalInt minimum,
        OptionalInt maximum,
        SettingVisibility visibility,
        PerformanceImpact performanceImpact,
        boolean appliedAutomatically,
        boolean userConfigurable,
        String description) {
}
