/*
 * Tiers for where a setting is shown; the store's metadata uses SAFE and ADVANCED.
 */
package com.callarel.config;

public enum SettingVisibility { SAFE, ADVANCED, INTERNAL }
