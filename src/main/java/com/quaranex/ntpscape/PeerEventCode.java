/*
 * Peer event codes in order, so each ordinal equals the four-bit code used to index them.
 */
package com.quaranex.ntpscape;

public enum PeerEventCode
{
    UNSPECIFIED, PEER_IP_ERROR, PEER_AUTHENTICATION_FAILURE, PEER_UNREACHABLE,
    PEER_REACHABLE, PEER_CLOCK_EXCEPTION
}
