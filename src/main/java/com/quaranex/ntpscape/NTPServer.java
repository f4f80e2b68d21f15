package com.quaranex.ntpscape;

import java.net.InetAddress;

/**
 * One server: its address, its last reply and when that reply arrived.
 */
public class NTPServer
{
	private final InetAddress address;
	private NTPDataPacket data;
	private long lastUpdated;

	public NTPServer(InetAddress address, NTPDataPacket data)
	{
		this.address = address;
		// Goes through setData so the first reply is timestamped too.
		setData(data);
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public NTPDataPacket getData()
	{
		return data;
	}

	public void setData(NTPDataPacket data)
	{
		this.data = data;
		// Every reply, including the first, resets the time, so this is always the time of the
		// latest one.
		lastUpdated = System.currentTimeMillis();
	}

	/**
	 * The time of the last reply in milliseconds, as System.currentTimeMillis gives it.
	 */
	public long lastUpdated()
	{
		return lastUpdated;
	}
}
