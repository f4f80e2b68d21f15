/*
 * The read-status control message. A request made with a sequence number writes the control header
 * and the sequence, then eight zero bytes. A parsed response fills the system status word,
 * association, offset and count, skips offset bytes, and then reads four-byte peer entries into a
 * map keyed by association id.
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
import java.util.HashMap;
import java.util.Map;

public class NTPReadStatusPacket extends NTPControlPacket
{
	private short sequence;
	private SystemStatusWord status;
	private short association;
	private short offset;
	private short count;
	/**
	 * An association id that appears twice keeps the later status word.
	 */
	private final Map<Integer,PeerStatusWord> peers = new HashMap<Integer,PeerStatusWord>();

	// for reading from the wire
	public NTPReadStatusPacket()
	{
	}

	// for sending to the wire
	private NTPReadStatusPacket(byte version, Mode mode, byte opcode, short sequence)
	{
		// These are protected fields inherited from the parent classes, set directly because those
		// classes have no setters.
		this.version = version;
		this.mode = mode;
		this.opcode = opcode;
		this.sequence = sequence;
	}

	public NTPReadStatusPacket(short sequence)
	{
		// Opcode 1 is the value NTPControlPacket.read maps back to this class.
		this((byte)2, Mode.CONTROL, (byte)1, sequence);
	}

	@Override
	public void readExternal(DataInput dataInput) throws IOException
	{
		super.readExternal(dataInput);
		sequence = dataInput.readShort();
		status = new SystemStatusWord(dataInput.readUnsignedShort());
		association = dataInput.readShort();
		offset = dataInput.readShort();
		count = dataInput.readShort();
		// Skips offset bytes before the peer list begins.
		for (int i = 0; i < offset; ++i)
			dataInput.readByte();
		// Each peer entry is four bytes, so count 12 gives three peers; leftover bytes below four
		// are not read.
		int numPeers = count / 4;
		for (int i = 0; i < numPeers; ++i)
		{
			int peerAssociation = dataInput.readUnsignedShort();
			PeerStatusWord peerStatusWord = new PeerStatusWord(dataInput.readUnsignedShort());
			peers.put(peerAssociation, peerStatusWord);
		}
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
		dataOutput.writeShort(sequence);
		// The eight zero bytes fill the status, association, offset and count positions, in the
		// same layout readExternal expects.
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
		dataOutput.write(0);
	}

	@Override
	public void writeExternal(ObjectOutput objectOutput) throws IOException
	{
		writeExternal((DataOutput)objectOutput);
	}

	public byte[] serialize() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		writeExternal(new DataOutputStream(baos));
		return baos.toByteArray();
	}

	@Override
	public String toString()
	{
		return ReflectionUtils.toString(this);
	}
}
