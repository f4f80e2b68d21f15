/*
 * System event codes in order, so each ordinal equals the four-bit code used to index them.
 */
package com.quaranex.ntpscape;

public enum SystemEventCode
{
    UNSPECIFIED,
    SYSTEM_RESTART,
    SYSTEM_OR_HARDWARE_FAULT,
    SYSTEM_NEW_STATUS_WORD,
    SYSTEM_NEW_CLOCK_SOURCE_OR_STRATUM,
    SYSTEM_CLOCK_RESET,
    SYSTEM_INVALID_TIME_OR_DATE,
    SYSTEM_CLOCK_EXCEPTION
}
