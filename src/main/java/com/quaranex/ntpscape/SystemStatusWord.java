/*
 * Splits a 16-bit system status word into bit fields. Bits 15-14 give the leap indicator, bits
 * 13-8 the clock source, bits 7-4 the event counter and bits 3-0 the event code; each field
 * indexes its enum by ordinal, except the counter, which is kept as a number.
 */
package com.quaranex.ntpscape;

import com.quaranex.reflect.ReflectionUtils;

public class SystemStatusWord
{
    private final LeapIndicator leapIndicator;
    private final ClockSource clockSource;
    private final byte systemEventCounter;
    private final SystemEventCode systemEventCode;

    public SystemStatusWord(int data)
    {
        // Example: 0x4125 gives leap indicator ordinal 1, clock source ordinal 1, counter 2 and
        // event code 5, which is SYSTEM_CLOCK_RESET.
        leapIndicator = LeapIndicator.values()[(data & 0xC000) >> 14];
        clockSource = ClockSource.values()[(data & 0x3F00) >> 8];
        systemEventCounter = (byte)((data & 0xF0) >> 4);
        // Codes 8 to 15 leave systemEventCode null, because SystemEventCode has eight values.
        systemEventCode = (data & 0xF) < SystemEventCode.values().length ? SystemEventCode.values()[data & 0xF] : null;
    }

    public String toString()
    {
        return ReflectionUtils.toString(this);
    }
}
