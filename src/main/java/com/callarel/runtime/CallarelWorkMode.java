/*
 * Work modes that ZeroWorkController switches between; only NORMAL permits optional work.
 */
package com.callarel.runtime;

public enum CallarelWorkMode {
    NORMAL,
    MINIMAL_OBSERVATION,
    PROTECTED,
    SAFE_MODE
}
