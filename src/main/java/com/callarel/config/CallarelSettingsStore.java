/*
 * Validates candidate settings with CallarelSettings.safe and keeps the result in an atomic
 * reference, starting from SAFE_DEFAULTS. apply() is the only writer, and current() returns
 * whatever it last stored. A static list describes each setting's type, default, bounds,
 * visibility and cost, and every store instance shares it.
 */
package com.callarel.config;

import java.util.List;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the active settings and a fixed metadata list whose bounds match the checks in
 * CallarelSettings.safe.
 */
public final class CallarelSettingsStore {
    /**
     * One entry per settings component except profile. List.of makes the list unmodifiable, so
     * metadata() can return this same instance to every caller.
     */
    private static final List<SettingMetadata> METADATA = List.of(
            new SettingMetadata("enabled", Boolean.class, true, OptionalInt.empty(), OptionalInt.empty(), SettingVisibility.SAFE, PerformanceImpact.NONE, false, true, "Enable Callarel runtime."),
            new SettingMetadata("frameMetricsEnabled", Boolean.class, true, OptionalInt.empty(), OptionalInt.empty(), SettingVisibility.SAFE, PerformanceImpact.LOW, false, true, "Collect bounded frame metrics."),
            new SettingMetadata("gpuMetricsEnabled", Boolean.class, false, OptionalInt.empty(), OptionalInt.empty(), SettingVisibility.ADVANCED, PerformanceImpact.HIGH, false, true, "Enable optional GPU metrics when supported."),
            new SettingMetadata("advancedSettingsEnabled", Boolean.class, false, OptionalInt.empty(), OptionalInt.empty(), SettingVisibility.SAFE, PerformanceImpact.NONE, false, true, "Show advanced Callarel settings."),
            new SettingMetadata("frameSampleCapacity", Integer.class, 240, OptionalInt.of(32), OptionalInt.of(2000), SettingVisibility.ADVANCED, PerformanceImpact.LOW, false, true, "Bound frame metric history."),
            new SettingMetadata("serverSampleCapacity", Integer.class, 240, OptionalInt.of(32), OptionalInt.of(2000), SettingVisibility.ADVANCED, PerformanceImpact.LOW, false, true, "Bound server metric history."),
            new SettingMetadata("fpsLimit", Integer.class, CallarelSettings.UNLIMITED_FPS, OptionalInt.of(0), OptionalInt.of(1000), SettingVisibility.SAFE, PerformanceImpact.NONE, false, true,
                    "Explicit user FPS limit; zero means unlimited and Callarel never applies it automatically."));

    /**
     * Per-instance state: each get and set is atomic, with no lock needed.
     */
    private final AtomicReference<CallarelSettings> active = new AtomicReference<>(CallarelSettings.SAFE_DEFAULTS);

    public CallarelSettings current() {
        return active.get();
    }

    public CallarelSettings apply(CallarelSettings candidate) {
        // Out-of-range input is stored rather than rejected: a candidate with fpsLimit 1001 makes
        // current() return SAFE_DEFAULTS. A null candidate throws before anything is stored.
        CallarelSettings validated = CallarelSettings.safe(Objects.requireNonNull(candidate, "candidate"));
        active.set(validated);
        return validated;
    }

    public List<SettingMetadata> metadata() {
        return METADATA;
    }
}
