/*
 * Decodes an integer bit mask into flags: bit i set adds the flag whose ordinal is i. Bits above
 * the sixth flag are ignored, and toString lists the flags in ordinal order.
 */
package com.quaranex.ntpscape;

import java.util.EnumSet;
import java.util.Set;

public class PeerStatus
{
    public enum PeerStatusFlag
    {
        CONFIGURED, AUTHENTICATION_ENABLED, AUTHENTICATION, REACHABILITY_OKAY, SANITY_OKAY, DISPERSION_OKAY
    };
    private final Set<PeerStatusFlag> flags = EnumSet.noneOf(PeerStatusFlag.class);

    public PeerStatus(int value)
    {
        PeerStatusFlag[] values = PeerStatusFlag.values();
        // Example: value 0b10001 sets bits 0 and 4 and gives [CONFIGURED, SANITY_OKAY].
        for (int i = 0; i < values.length; i++)
            if ((value & 1 << i) != 0)
                flags.add(values[i]);
    }

    public String toString()
    {
        return flags.toString();
    }
}
