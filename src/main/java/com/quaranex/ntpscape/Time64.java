/*
 * Holds a time as a double and reads or writes it as two 32-bit words: unsigned whole seconds,
 * then an unsigned binary fraction in units of 1/2^32; ordering compares the double values.
 */
package com.quaranex.ntpscape;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Time64 implements Externalizable, Comparable {

	private double value;
	
	public Time64() {
		
	}
	
	public Time64(DataInput dataInput) throws IOException {
		readExternal(dataInput);
	}
	
	public Time64(double value) {
		this.value = value;
	}
	
	public void readExternal(DataInput dataInput) throws IOException {
		// Masking with 0xffffffffL reads each word as unsigned, so the bits 0x80000000 give
		// 2147483648 rather than a negative number.
		value = dataInput.readInt() & 0xffffffffL;
		double fraction = (dataInput.readInt() & 0xffffffffL);
		value += fraction / 4294967296.0;
	}
	
	public void readExternal(ObjectInput objectInput) throws IOException, ClassNotFoundException {
		readExternal((DataInput)objectInput);
	}
	
	public void writeExternal(DataOutput dataOutput) throws IOException {
		long integer = (long)value;
		double fraction = value - integer;
		dataOutput.writeInt((int)integer);
		// For 1.5 the fraction 0.5 becomes 2147483648, which the int cast writes as the bits
		// 0x80000000; reading that back yields 0.5 again.
		dataOutput.writeInt((int)(long)(fraction * 4294967296.0));
	}
	
	public void writeExternal(ObjectOutput objectOutput) throws IOException {
		writeExternal((DataOutput)objectOutput);
	}
	
	public double doubleValue() {
		return value;
	}
	
	public String toString() {
		return Double.toString(value);
	}
	
	public int compareTo(Object o) {
		return Double.compare(value, ((Time64)o).value);
	}
}
