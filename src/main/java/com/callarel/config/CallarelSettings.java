/*
 * Immutable settings value with defaults and a validator. The two shorter constructors fill in an
 * unlimited FPS limit and the default profile, and the compact constructor replaces a null
 * profile. safe() turns any candidate into settings that are in range: either SAFE_DEFAULTS or a
 * copy with the GPU flag limited by the advanced flag.
 */
package com.callarel.config;

import com.callarel.core.CallarelProfile;

import java.util.Objects;

public record CallarelSettings(
        boolean enabled,
        boolean frameMetricsEnabled,
        boolean gpuMetricsEnabled,
        boolean advancedSettingsEnabled,
        int frameSampleCapacity,
        int serverSampleCapacity,
        int fpsLimit,
        CallarelProfile profile) {
    /**
     * Zero is the sentinel for no FPS cap; safe() accepts 0 through 1000.
     */
    public static final int UNLIMITED_FPS = 0;
    public static final CallarelProfile DEFAULT_PROFILE = CallarelProfile.BALANCED;

    public CallarelSettings(boolean enabled, boolean frameMetricsEnabled, boolean gpuMetricsEnabled,
            boolean advancedSettingsEnabled, int frameSampleCapacity, int serverSampleCapacity) {
        this(enabled, frameMetricsEnabled, gpuMetricsEnabled, advancedSettingsEnabled, frameSampleCapacity, serverSampleCapacity,
                UNLIMITED_FPS, DEFAULT_PROFILE);
    }

    public CallarelSettings(boolean enabled, boolean frameMetricsEnabled, boolean gpuMetricsEnabled,
            boolean advancedSettingsEnabled, int frameSampleCapacity, int serverSampleCapacity, int fpsLimit) {
        this(enabled, frameMetricsEnabled, gpuMetricsEnabled, advancedSettingsEnabled, frameSampleCapacity, serverSampleCapacity,
                fpsLimit, DEFAULT_PROFILE);
    }

    public CallarelSettings {
        // Because the shorter constructors delegate here, every instance ends up with a non-null
        // profile.
        profile = profile == null ? DEFAULT_PROFILE : profile;
    }

    /**
     * Declared after DEFAULT_PROFILE on purpose, since static fields initialize in textual order.
     * Declared earlier, it would read a null profile, and the null check above would hand back
     * that same null.
     */
    public static final CallarelSettings SAFE_DEFAULTS = new CallarelSettings(
            true, false, false, false, 240, 240, UNLIMITED_FPS, DEFAULT_PROFILE);

    public static CallarelSettings safe(CallarelSettings candidate) {
        Objects.requireNonNull(candidate, "candidate");
        try {
            // One out-of-range field discards the whole candidate. For example,
            // frameSampleCapacity 10 with every other field valid still yields SAFE_DEFAULTS, not
            // a clamped copy.
            if (candidate.frameSampleCapacity() < 32 || candidate.frameSampleCapacity() > 2000
                    || candidate.serverSampleCapacity() < 32 || candidate.serverSampleCapacity() > 2000
                    || candidate.fpsLimit() < UNLIMITED_FPS || candidate.fpsLimit() > 1000) {
                return SAFE_DEFAULTS;
            }
            CallarelProfile validatedProfile = candidate.profile() == null ? DEFAULT_PROFILE : candidate.profile();
            // GPU metrics stay on only if advanced settings are also on: gpu true with advanced
            // false gives gpuMetricsEnabled false.
            return new CallarelSettings(candidate.enabled(), candidate.frameMetricsEnabled(),
                    candidate.gpuMetricsEnabled() && candidate.advancedSettingsEnabled(),
                    candidate.advancedSettingsEnabled(), candidate.frameSampleCapacity(), candidate.serverSampleCapacity(),
                    candidate.fpsLimit(), validatedProfile);
        } catch (IllegalArgumentException invalid) {
            return SAFE_DEFAULTS;
        }
    }
}
