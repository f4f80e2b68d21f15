/*
 * Checks each packet type and the fixed-point values against their wire bytes, in both directions.
 * The bytes are parsed with NTPPacket.read or a DataInputStream constructor, and written back with
 * serialize or writeExternal. The tests then compare the bytes or the toString output. A request
 * and reply are built by hand, and a change to a single byte then shows the stratum-1,
 * blank-identifier and unknown-event-code cases.
 */
package com.quaranex.ntpscape;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The packets and values in their wire form.
 */
public class PacketTest
{
    @Test
    public void clientRequestBytes() throws Exception
    {
        byte[] expected = new byte[48];
        expected[0] = 0x13;
        expected[2] = 4;
        // Byte 2 holds poll 4 and byte 3 holds precision -6, matching the poll and precision
        // fields in toString.
        expected[3] = (byte)-6;
        expected[5] = 1;
        expected[9] = 1;
        NTPDataPacket request = NTPDataPacket.makeClientRequest();
        assertArrayEquals(expected, request.serialize());
        assertTrue(request.toString().startsWith("NTPDataPacket[stratum=0, poll=4, precision=-6, "));
        assertTrue(request.toString().contains(", referenceIdentifier=[0, 0, 0, 0], "));
        assertTrue(request.toString().endsWith(", leapIndicator=ALARM_CONDITION, version=2, mode=CLIENT]"));
    }

    @Test
    public void serverReplyAndItsReferenceIdentifier() throws Exception
    {
        ByteBuffer reply = ByteBuffer.allocate(48);
        // Byte 1 is the stratum, and the identifier starts at byte 12, after the four header bytes
        // and two ints.
        reply.put((byte)0x24).put((byte)2).put((byte)6).put((byte)-20).putInt(0x18000).putInt(0);
        reply.put(new byte[] { (byte)192, 0, 2, 1 });
        // The timestamp sits at offset 40. Its high 32 bits are whole seconds, and 0x80000000 of
        // 2^32 is the half second checked below.
        reply.putLong(40, 0xE000000080000000L);
        NTPDataPacket packet = (NTPDataPacket)NTPPacket.read(reply.array());
        assertEquals(2, packet.getStratum());
        assertEquals(InetAddress.getByName("192.0.2.1"), packet.getReferenceIdentifier());
        assertEquals(0xE0000000L + 0.5, packet.getTransmitTimestamp().doubleValue(), 0);
        // A parsed reply serializes back to the exact bytes it came from.
        assertArrayEquals(reply.array(), packet.serialize());
        // At stratum 1 the identifier is text, and blank text is N/A.
        reply.put(1, (byte)1).putInt(12, 0x47505300);
        assertEquals("GPS", ((NTPDataPacket)NTPPacket.read(reply.array())).getReferenceIdentifier());
        reply.putInt(12, 0x20202020);
        assertEquals("N/A", ((NTPDataPacket)NTPPacket.read(reply.array())).getReferenceIdentifier());
    }

    @Test
    public void readStatusReplyWithPeers() throws Exception
    {
        assertArrayEquals(new byte[] { 0x16, 1, 0, 7, 0, 0, 0, 0, 0, 0, 0, 0 }, new NTPReadStatusPacket((short)7).serialize());
        ByteBuffer reply = ByteBuffer.allocate(20);
        // The header's count of 8 covers two 4-byte peer entries, each an association number and a
        // status word, which toString shows as peers 1 and 2.
        reply.put((byte)0x16).put((byte)0x81).putShort((short)7).putShort((short)0x4614).putInt(0).putShort((short)8);
        reply.putShort((short)1).putShort((short)0x1404).putShort((short)2).putShort((short)0x0314);
        String status = NTPPacket.read(reply.array()).toString();
        assertTrue(status, status.startsWith("NTPReadStatusPacket[sequence=7, status=SystemStatusWord[leapIndicator=LAST_MINUTE_61, "
            + "clockSource=UDP_NTP, systemEventCounter=1, systemEventCode=SYSTEM_NEW_CLOCK_SOURCE_OR_STRATUM], "));
        assertTrue(status, status.contains(", count=8, peers={1=PeerStatusWord[peerStatus=[CONFIGURED, AUTHENTICATION], "
            + "peerSelection=REJECTED, peerEventCounter=0, peerEventCode=PEER_REACHABLE], 2=PeerStatusWord[peerStatus=[], "
            + "peerSelection=CURRENT_CLOCK_SOURCE, peerEventCounter=1, peerEventCode=PEER_REACHABLE]}, response=true, "));
        // Event codes past the enums' constants read as null.
        reply.putShort(4, (short)0x061D).putShort(18, (short)0x0316);
        status = NTPPacket.read(reply.array()).toString();
        assertTrue(status, status.contains("systemEventCounter=1, systemEventCode=null], "));
        assertTrue(status, status.contains("peerEventCounter=1, peerEventCode=null]}"));
    }

    @Test
    public void clientModeAndUnknownOpcodeThrow() throws Exception
    {
        // The first array is a client request, which read does not accept. The second is a
        // two-byte packet, the unknown-opcode case in the test's name.
        for (byte[] packet : new byte[][] { NTPDataPacket.makeClientRequest().serialize(), { 0x16, (byte)0x82 } }) {
            try {
                NTPPacket.read(packet);
                fail();
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void fixedPointValuesReadAndWriteTheirBytes() throws Exception
    {
        byte[] bytes = { (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xC0, 0, 0, 0 };
        Time64 time = new Time64(new DataInputStream(new ByteArrayInputStream(bytes)));
        // The integer part 0xFFFFFFFF is 4294967295, and the fraction 0xC0000000 / 2^32 is 0.75.
        assertEquals(4294967295.75, time.doubleValue(), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        time.writeExternal(new DataOutputStream(out));
        assertArrayEquals(bytes, out.toByteArray());

        bytes = new byte[] { 0, 1, (byte)0x80, 0 };
        Seconds32 seconds = new Seconds32(new DataInputStream(new ByteArrayInputStream(bytes)));
        // Sixteen bits each for whole and fraction: 0x0001 is 1, and 0x8000 / 65536 is 0.5.
        assertEquals("1.5", seconds.toString());
        out.reset();
        seconds.writeExternal(new DataOutputStream(out));
        assertArrayEquals(bytes, out.toByteArray());
    }
}
