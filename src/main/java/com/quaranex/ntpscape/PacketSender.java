/*
 * Sends UDP datagrams in the background. Callers queue a destination (a host name or an
 * InetAddress), a port and a payload. A daemon thread, started by the constructor, takes the
 * messages one at a time in queue order. It turns each one into one packet per destination address
 * and sends them on the shared socket. Host names are resolved on that thread, so a slow lookup
 * delays later messages but never the caller. A failed lookup or a failed send is printed and
 * skipped, and the loop carries on.
 */
package com.quaranex.ntpscape;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PacketSender
{
    private final DatagramSocket socket;
    /**
     * Unbounded, so offer always accepts and neither enqueue overload ever blocks the caller.
     */
    private final BlockingQueue<Message> queue = new LinkedBlockingQueue<Message>();

    private abstract static class Message
    {
        protected int port;
        /**
         * Holds the caller's array itself rather than a copy, so the bytes sent are whatever the
         * array holds when the sender thread builds the packets.
         */
        protected byte[] buffer;

        Message(int port, byte[] buffer)
        {
            this.port = port;
            this.buffer = buffer;
        }

        abstract DatagramPacket[] makePackets();
    }

    private static final class HostNameMessage extends Message
    {
        private final String hostName;

        HostNameMessage(String hostName, int port, byte[] buffer)
        {
            super(port, buffer);
            this.hostName = hostName;
        }

        /**
         * Resolves every address for the name, giving one packet per address for a name with
         * several addresses. An unknown host gives an empty array, so sendMessage sends nothing
         * for that message.
         */
        DatagramPacket[] makePackets()
        {
            try {
                InetAddress[] addresses = InetAddress.getAllByName(hostName);
                DatagramPacket[] packets = new DatagramPacket[addresses.length];
                for (int i = 0; i < addresses.length; i++) {
                    packets[i] = new DatagramPacket(buffer, buffer.length, addresses[i], port);
                }
                return packets;
            } catch (UnknownHostException uhe) {
                uhe.printStackTrace();
                return new DatagramPacket[0];
            }
        }
    }

    private static final class InetAddressMessage extends Message
    {
        private final InetAddress address;

        InetAddressMessage(InetAddress address, int port, byte[] buffer)
        {
            super(port, buffer);
            this.address = address;
        }

        DatagramPacket[] makePackets()
        {
            return new DatagramPacket[]
                {
                    new DatagramPacket(buffer, buffer.length, address, port)
                };
        }
    }

    public PacketSender(DatagramSocket socket)
    {
        this.socket = socket;
        // Loops for the life of the program. An interrupt is printed and the loop takes the next
        // message. Because the thread is a daemon, it does not keep the JVM alive.
        Thread t = new Thread()
        {
            public void run()
            {
                while (true) {
                    try {
                        sendMessage(queue.take());
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        };
        t.setName("Packet Sender");
        t.setDaemon(true);
        t.start();
    }

    /**
     * Each packet is sent on its own, so an IOException on one address does not stop the packets
     * to the other addresses.
     */
    private void sendMessage(Message message)
    {
        for (DatagramPacket packet : message.makePackets()) {
            try {
                socket.send(packet);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Reports only messages still waiting; a message already taken by the sender thread but not
     * yet sent does not count.
     */
    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public void enqueue(String dest, int port, byte[] buffer)
    {
        queue.offer(new HostNameMessage(dest, port, buffer));
    }

    public void enqueue(InetAddress address, int port, byte[] buffer)
    {
        queue.offer(new InetAddressMessage(address, port, buffer));
    }
}
