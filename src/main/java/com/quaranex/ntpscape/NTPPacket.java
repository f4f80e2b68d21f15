/*
 * Base of the packet hierarchy: one header byte holds a two-bit leap indicator, a three-bit
 * version and a three-bit mode. Subclasses call super first and then handle their own bytes after
 * it. The static read looks only at the mode bits of the first byte to choose the concrete class.
 */
package com.quaranex.ntpscape;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NTPPacket implements Externalizable
{
	protected LeapIndicator leapIndicator;
	protected byte version;
	protected Mode mode;

	public void readExternal(DataInput dataInput) throws IOException
	{
		final byte header = dataInput.readByte();
		// Masking before the shift keeps the index in 0..3 even though the byte is signed. For
		// example, header 0x1C gives leap 0, version 3 and mode 4, which is SERVER.
		leapIndicator = LeapIndicator.values()[(header & 0xC0) >> 6];
		version = (byte)((header & 0x38) >> 3);
		mode = Mode.values()[header & 0x07];
	}

	@Override
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException
	{
		readExternal((DataInput)objectInput);
	}

	public void writeExternal(DataOutput dataOutput) throws IOException
	{
		// Version goes to bits 3..5 and the mode ordinal to bits 0..2.
		int header = ((version << 3) & 0x38) | (mode.ordinal() & 0x07);
		dataOutput.write(header);
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException
	{
		writeExternal((DataOutput)objectOutput);
	}

	public static NTPPacket read(byte[] buffer) throws IOException
	{
		final byte header = buffer[0];
		final Mode mode = Mode.values()[header & 0x07];
		// PASSIVE and SERVER packets parse as data packets, CONTROL goes on to choose by opcode,
		// and any other mode throws.
		if (mode == Mode.PASSIVE || mode == Mode.SERVER)
		{
			NTPPacket packet = new NTPDataPacket();
			packet.readExternal(new DataInputStream(new ByteArrayInputStream(buffer)));
			return packet;
		}
		else if (mode == Mode.CONTROL)
			return NTPControlPacket.read(buffer);
		else
			throw new RuntimeException("Unexpected mode " + mode);
	}
}
