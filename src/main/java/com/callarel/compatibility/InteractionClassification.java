/*
 * Graded labels for interaction evidence; the analyzer uses NOT_TESTED, LIKELY and NO_EVIDENCE.
 */
package com.callarel.compatibility;

public enum InteractionClassification { CONFIRMED, LIKELY, POSSIBLE, NO_EVIDENCE, UNKNOWN, NOT_TESTED }
