/*
 * Adds a second byte after the shared header byte and splits it into three flag bits and a
 * five-bit opcode. The static read looks at that byte in a raw buffer to pick the concrete control
 * packet class, which then parses the whole buffer from the start.
 */
package com.quaranex.ntpscape;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class NTPControlPacket extends NTPPacket
{
	protected boolean response;
	protected boolean error;
	protected boolean more;
	protected byte opcode;

	@Override
	public void readExternal(DataInput dataInput) throws IOException
	{
		super.readExternal(dataInput);

		final byte flags = dataInput.readByte();
        response = (flags & 0x80) != 0;
        error = (flags & 0x40) != 0;
        more = (flags & 0x20) != 0;
		// Masking keeps the opcode in 0..31. For example, flags 0x81 gives response true and
		// opcode 1.
		opcode = (byte)(flags & 0x1F);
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

		// The written byte carries only the opcode, in its low five bits.
		int flags = (opcode & 0x1F);
		dataOutput.write(flags);
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException
	{
		writeExternal((DataOutput)objectOutput);
	}

	public static NTPPacket read(byte[] buffer) throws IOException
	{
		// Index 1 is the byte after the header. Only opcode 1 is known here; any other opcode
		// throws.
		final byte flags = buffer[1];
		final int opcode = flags & 0x1F;
		if (opcode == 1)
		{
			final NTPReadStatusPacket packet = new NTPReadStatusPacket();
			packet.readExternal(new DataInputStream(new ByteArrayInputStream(buffer)));
			return packet;
		}
		else
			throw new RuntimeException("unknown opcode " + opcode);
	}
}
