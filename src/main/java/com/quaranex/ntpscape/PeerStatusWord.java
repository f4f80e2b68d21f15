package com.quaranex.ntpscape;

import com.quaranex.reflect.ReflectionUtils;

public class PeerStatusWord
{
    private final PeerStatus peerStatus;
    private final PeerSelection peerSelection;
    private final byte peerEventCounter;
    private final PeerEventCode peerEventCode;

    /**
     * The byte cast keeps only eight bits. The event code uses four bits (0..15), but
     * PeerEventCode has six values, so codes 6..15 leave peerEventCode null.
     */
    public PeerStatusWord(int data)
    {
        peerStatus = new PeerStatus(data >> 10);
        // For example, data 0x0300 gives (3) and selects CURRENT_CLOCK_SOURCE.
        peerSelection = PeerSelection.values()[(data >> 8) & 3];
        peerEventCounter = (byte)((data >> 4) & 15);
        peerEventCode = (data & 15) < PeerEventCode.values().length ? PeerEventCode.values()[data & 15] : null;
    }

    public String toString()
    {
        return ReflectionUtils.toString(this);
    }
}
