/*
 * Holds one NTP time packet and converts it to and from bytes. After the base header byte it reads
 * and writes, in a fixed order: stratum, poll and precision as single bytes, two Seconds32 values,
 * a four-byte reference identifier, then four Time64 timestamps. readExternal and writeExternal
 * must keep that order in step. makeClientRequest builds an outgoing request whose fields are all
 * set, so serialize can write it without null fields. getReferenceIdentifier reads the identifier
 * as text or as an address depending on stratum.
 */
package com.quaranex.ntpscape;

import com.quaranex.reflect.ReflectionUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NTPDataPacket extends NTPPacket
{
	protected int stratum;
	protected byte poll;
	protected byte precision;
	protected Seconds32 synchronizingDistance;
	protected Seconds32 synchronizingDispersion;
	/**
	 * Always four bytes. readFully fills exactly this length, and write sends it as-is.
	 */
	protected byte[] referenceIdentifier = new byte[4];
	protected Time64 referenceTimestamp;
	protected Time64 originateTimestamp;
	protected Time64 receiveTimestamp;
	protected Time64 transmitTimestamp;

	public static NTPDataPacket makeClientRequest()
	{
		NTPDataPacket packet = new NTPDataPacket();
		// Every field that writeExternal reads is set here. A packet built with the bare
		// constructor would fail in writeExternal when it reaches the first null Seconds32 or
		// Time64.
		packet.leapIndicator = LeapIndicator.ALARM_CONDITION;
		packet.version = 2;
		packet.mode = Mode.CLIENT;
		packet.stratum = 0;
	    packet.poll = 4;
	    packet.precision = -6;
		packet.synchronizingDistance = new Seconds32(1.0);
		packet.synchronizingDispersion = new Seconds32(1.0);
		packet.referenceTimestamp = new Time64(0.0);
		packet.originateTimestamp = new Time64(0.0);
		packet.receiveTimestamp = new Time64(0.0);
		packet.transmitTimestamp = new Time64(0.0);
		return packet;
	}

	public int getStratum()
	{
		return stratum;
	}

	public Time64 getTransmitTimestamp()
	{
		return transmitTimestamp;
	}

	@Override
	public void readExternal(DataInput dataInput) throws IOException
	{
		super.readExternal(dataInput);

		// Read unsigned, so stratum is 0..255; writeByte writes the low eight bits back.
		stratum = dataInput.readUnsignedByte();
		poll = dataInput.readByte();
		// Poll and precision are signed bytes, so the request's precision of -6 survives a write
		// and read unchanged.
		precision = dataInput.readByte();

		synchronizingDistance = new Seconds32(dataInput);
		synchronizingDispersion = new Seconds32(dataInput);

		// Throws EOFException if the input ends before four bytes are read.
		dataInput.readFully(referenceIdentifier);

		referenceTimestamp = new Time64(dataInput);
		originateTimestamp = new Time64(dataInput);
		receiveTimestamp = new Time64(dataInput);
		transmitTimestamp = new Time64(dataInput);
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException
	{
		readExternal((DataInput)objectInput);
	}

	@Override
	public void writeExternal(DataOutput dataOutput) throws IOException
	{
		super.writeExternal(dataOutput);

		dataOutput.writeByte(stratum);
	    dataOutput.writeByte(poll);
	    dataOutput.writeByte(precision);

		synchronizingDistance.writeExternal(dataOutput);
		synchronizingDispersion.writeExternal(dataOutput);

		dataOutput.write(referenceIdentifier);

		referenceTimestamp.writeExternal(dataOutput);
		originateTimestamp.writeExternal(dataOutput);
		receiveTimestamp.writeExternal(dataOutput);
		transmitTimestamp.writeExternal(dataOutput);
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException
	{
		writeExternal((DataOutput)objectOutput);
	}

	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Writes the header byte and then this class's fields into memory and returns them as one
		// array.
		writeExternal(new DataOutputStream(baos));
		return baos.toByteArray();
	}

	/**
	 * Returns a String for stratum 0 or 1, and otherwise an InetAddress built from the four bytes,
	 * so callers get an Object.
	 */
	public Object getReferenceIdentifier()
	{
		if (stratum == 0 || stratum == 1)
		{
			try
			{
				// Trimming drops padding such as spaces and NUL bytes. An identifier that trims to
				// nothing is shown as "N/A".
				String s = new String(referenceIdentifier, "ASCII").trim();
				if (s.length() == 0)
					s = "N/A";
				return s;
			}
			catch (UnsupportedEncodingException uee)
			{
				// ASCII is a charset every Java platform provides, so reaching this would be an
				// assertion failure.
				throw new AssertionError(uee);
			}
		}
		else
		{
			try
			{
				return InetAddress.getByAddress(referenceIdentifier);
			}
			catch (UnknownHostException uhe)
			{
				return "NA";
			}
		}
	}

	@Override
	public String toString()
	{
		return ReflectionUtils.toString(this);
	}
}
