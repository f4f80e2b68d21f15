/*
 * Holds a non-negative number of seconds as a double and reads or writes it as 32-bit fixed point:
 * an unsigned 16-bit integer part, then a 16-bit fraction counted in units of 1/65536. The
 * ObjectInput and ObjectOutput methods just delegate to the DataInput and DataOutput forms.
 */
package com.quaranex.ntpscape;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Unsigned fixed point fraction with units of seconds.  Scale of 16.
 */
public class Seconds32 implements Externalizable
{
    private double value;

    public Seconds32()
    {
    }

    public Seconds32(DataInput dataInput)
        throws IOException
    {
        readExternal(dataInput);
    }

    public Seconds32(double value)
    {
        this.value = value;
    }

    public void readExternal(DataInput dataInput)
        throws IOException
    {
        value = dataInput.readUnsignedShort();
        double fraction = dataInput.readUnsignedShort();
        // Example: the words 0x0001 and 0x8000 give 1 + 32768 / 65536 = 1.5.
        value += fraction / 65536.0;
    }

    public void readExternal(ObjectInput objectInput)
        throws IOException, ClassNotFoundException
    {
        readExternal((DataInput)objectInput);
    }

    public void writeExternal(DataOutput dataOutput)
        throws IOException
    {
        // Both parts are truncated toward zero, and each short cast keeps only its low 16 bits.
        // For example, 1.5 writes the words 1 and 32768.
        int integer = (int)value;
        double fraction = value - integer;
        dataOutput.writeShort((short)integer);
        dataOutput.writeShort((short)(int)(fraction * 65536.0));
    }

    public void writeExternal(ObjectOutput objectOutput)
        throws IOException
    {
        writeExternal((DataOutput)objectOutput);
    }

    public String toString()
    {
        return Double.toString(value);
    }
}
