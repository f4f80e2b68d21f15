/*
 * Selection states in order, so each ordinal equals the two-bit selection field used to index
 * them.
 */
package com.quaranex.ntpscape;

public enum PeerSelection
{
    REJECTED, SELECTION_CANDIDATE, SYNCHRONIZATION_CANDIDATE, CURRENT_CLOCK_SOURCE
}
