package com.obverio.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Growable byte buffer with a read cursor.
 *   
 * Every operation that changes size could break the cursor used by readByte.
 * If size increases or decreases before the cursor its value is no longer
 * accurate.
 */
public class ByteArray {

	/**
	 * The classes a serialized object read in may be made of: those of java.lang and
	 * java.util, and arrays of them or of primitives. Any other class is refused.
	 */
	public static final ObjectInputFilter OBJECT_FILTER =
		ObjectInputFilter.Config.createFilter("java.lang.*;java.util.*;!*");

	private byte[] buf = null;
	private int count = 0;
	private int pos = 0;
	
	/**
	 * Create buffer with default size.
	 */
	public ByteArray() {
		this(16);
	}
	public ByteArray(int initialSize) {
		buf = new byte[initialSize];
	}
	public ByteArray(File file) throws IOException {
		this(1024); // arbitrary
		InputStream in=new BufferedInputStream(new FileInputStream(file));

		int value = -1;
		while((value = in.read()) != -1) {
			// convert all \r to \n
			if (value == 0x0D)
				value = 0x0A;
			this.append((byte)value);
		}
		in.close();
	}
	public void appendObject(Serializable obj) throws IOException {
	    ByteArrayOutputStream bos = new ByteArrayOutputStream();                                              
	    ObjectOutputStream oos = new ObjectOutputStream(bos);
	    oos.writeObject(obj);
	    byte data[] = bos.toByteArray();
	    append(data.length);
	    append(data);
	    oos.close();
	}
	public Object readObject() throws IOException {
		int len = readInt();
		byte[] data = new byte[len];
		for(int i=0; i < len; i++)
			data[i] = readByte();
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		try {
			ObjectInputStream ois = new ObjectInputStream(bis);  
			ois.setObjectInputFilter(OBJECT_FILTER);
			Object obj = ois.readObject();
			ois.close();
			return obj;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	public void appendFile(String filename) {
		try {
			RandomAccessFile file = new RandomAccessFile(filename, "r");
			while(file.getFilePointer() < file.length()) {
				byte[] ba = new byte[(int)file.length()];
				file.readFully(ba);
				append(ba);
			}
			file.close();
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
	}
	/**
	 * Create buffer using data.
	 */
	public ByteArray(byte[] data) {
		buf = data;
		count = data.length;
	}
	/**
	 * Clears data from array.
	 */
	public synchronized void clear() {
		buf = new byte[buf.length];
		count = 0;
	}
	/**
	 * Returns the number of bytes in this buffer.
	 */
	public synchronized int size() {
		return count;
	}
	/**
	 * Returns the number of bytes current buffer can hold in memory.
	 */
	public synchronized int capacity() {
		return buf.length;
	}
	/**
	 * Append data to end of buffer.
	 */
	public synchronized void append(byte[] data) {
		int newcount = count + data.length;
		if (newcount > buf.length) {
			expandCapacity(newcount);
		}
		System.arraycopy(data, 0, buf, count, data.length);
		count = newcount;
	}
	/**
	 * Append another buffer to end of this buffer.
	 */
	public synchronized void append(ByteArray ba) {
		append(ba.getBytes());
	}
	/**
	 * Append a single byte to end of buffer.
	 */
	public synchronized void append(byte data) {
		int newcount = count + 1;
		if (newcount > buf.length) {
			expandCapacity(newcount);
		}
		buf[count++] = data;
	}
	/**
	 * Append the string followed by a 0 terminator.
	 */
	public synchronized void append(String str) {
		append(str.getBytes());
		append((byte)0);
	}
	/**
	 * Append the string buffering or taking junk bytes to fill length.
	 */
	public synchronized void append(String _str, int length) {
		byte[] buf = _str.getBytes();
		int pos = 0;
		for(int i=0; i < length; i++) {
			if(pos < buf.length)
				append(buf[pos++]);
			else
				append((byte)0);
		}
	}
	/**
	 * Append with a length in front of the string (you won't know how big the string
	 * is without this). Usually this is only necessary when combined with other data.
	 */
	public synchronized void append(String str, boolean pstring) {
		byte[] buf = str.getBytes();
		if (pstring) 
			append(buf.length);
		append(buf);
	}
	/**
	 * Append the int to the buffer.
	 */
	public synchronized void append(int data) {
		append(ByteArray.intToBytes(data));
	}
	/**
	 * Append the long to the buffer.
	 */
	public synchronized void append(long data) {
		append(longToBytes(data));
	}
	/**
	 * Append the double as a long into the buffer.
	 */
	public synchronized void append(double data) {
		append(Double.doubleToLongBits(data));
	}
	/**
	 * Write the data to the position specified.
	 * @param position must already exist.
	 */
	public synchronized void write(int position, int data) {
		byte[] ib = ByteArray.intToBytes(data);
		setByte(position, 	  ib[0]);
		setByte(position + 1, ib[1]);
		setByte(position + 2, ib[2]);
		setByte(position + 3, ib[3]);
	}
	/**
	 * Return the contents of the buffer as a byte array.
	 */
	public synchronized byte[] getBytes() {
		byte[] newbuf = new byte[count];
		System.arraycopy(buf, 0, newbuf, 0, count);
		return newbuf;
	}
	/**
	 * Get a single byte from the buffer.
	 * @param position must be between 0 and less-than current.
	 */
	public synchronized byte getByte(int position) {
		if (position < 0 || position >= count) {
			throw new IndexOutOfBoundsException(Integer.toString(position));
		}
		return buf[position];
	}
	/**
	 * Read one byte from the current (POP increment)
	 */
	public synchronized byte readByte() {
		return getByte(pos++);
	}
	/**
	 * Set a particular byte in the buffer.
	 * @param position must be between 0 and less-than current.
	 */
	public synchronized void setByte(int position, byte data) {
		if (position < 0 || position >= count) {
			throw new IndexOutOfBoundsException(Integer.toString(position));
		}
		buf[position] = data;
	}
	/**
	 * Return a string terminated by a '\0'. Function only stops at 
	 * the end of the buffer or when a '\0' is read.
	 * @param position must be between 0 and less-than current.
	 */
	public synchronized String getString(int position) {
		if(position < 0 || position >= count) return null;
		ByteArray clean = new ByteArray();
		while (position < size()) {
			if (getByte(position) == 0) break;
			clean.append(getByte(position));
			position++;
		}
		return new String(clean.getBytes());
	}
	/**
	 * Return a string '\0' 'length' long... if a string is shorter
	 * than length a '\0' will be found, only return that much.
	 * Area: bytes.
	 */
	public synchronized String getString(int position, int length) {
		if(position < 0 || position >= count) return null;
		ByteArray clean = new ByteArray();
		int end = position + length;
		while (position < end && position < count) {
			if (getByte(position) == 0) break;
			clean.append(getByte(position));
			position++;
		}
		return new String(clean.getBytes());
	}
	/**
	 * Will only stop when the 'length' section is reached.
	 */
	public synchronized String readPString() {
		if (pos >= count) return null;
		ByteArray clean = new ByteArray();
		int icount = readInt();
		for (int i=0; i < icount; i++) {
			if (pos >= count) { break; }
			clean.append(readByte());
		}
		return new String(clean.getBytes());
	}
	/**
	 * Will only stop when a null is reached.
	 */
	public synchronized String readString() {
		if (pos >= count) return null;
		ByteArray clean = new ByteArray();
		byte cval;
		for (cval = readByte(); cval != 0; cval = readByte()) {
			clean.append(cval);
			if (pos >= count) { break; }
		}
		return new String(clean.getBytes());
	}
	/**
	 * Return length bytes from position.
	 */
	public synchronized ByteArray getByteArray(int position, int length) {
		if (length <= 0) 
			return new ByteArray();
		return new ByteArray(getBytes(position, length));
	}
	/**
	 * Return length bytes from position.
	 */
	public synchronized byte[] getBytes(int start, int length) {
		if (length < 1 || start < 0 || start >= count) return null;
		if (start + length > count) length = count - start;
		byte[] newbuf = new byte[length];
		System.arraycopy(buf, start, newbuf, 0, length);
		return newbuf;
	}
	/**
	 * Returns the integer between start and 4 bytes on from start.
	 */
	public synchronized int getInt(int start) {
		if(start < 0 || size()-start < 4) return -1;
		byte[] temp = new byte[4];
		temp[0] = getByte(start);
		temp[1] = getByte(start + 1);
		temp[2] = getByte(start + 2);
		temp[3] = getByte(start + 3);
		return ByteArray.bytesToInt(temp);
	}
	public synchronized int readInt() {
		int ret = getInt(pos);
		pos+=4;
		return ret;
	}
	public synchronized long getLong(int start) {
		if(start < 0 || size()-start < 8) return -1;
		byte[] temp = new byte[8];
		temp[0] = getByte(start);
		temp[1] = getByte(start + 1);
		temp[2] = getByte(start + 2);
		temp[3] = getByte(start + 3);
		temp[4] = getByte(start + 4);
		temp[5] = getByte(start + 5);
		temp[6] = getByte(start + 6);
		temp[7] = getByte(start + 7);
		return ByteArray.bytesToLong(temp);
	}
	public synchronized long readLong() {
		long ret = getLong(pos);
		pos+=8;
		return ret;
	}
	public synchronized double readDouble() {
		return Double.longBitsToDouble(readLong());
	}
	/**
	 * Return the contents of the buffer as a string.
	 */
	public synchronized String toString() {
		StringBuffer buf = new StringBuffer(count);
		for (int i = 0; i < count; i++) {
			buf.append(this.buf[i] + "_");
		}
		return buf.toString();
	}
	/**
	 * Verify capacity of buffer.  Buffer will be increased if
	 * necessary - otherwise fail quietly.
	 */
	public synchronized void ensureCapacity(int newcount) {
		if (newcount > buf.length) {
			expandCapacity(newcount);
		}
	}
	private void expandCapacity(int minimumCapacity) {
		int newCapacity = (buf.length + 1) * 2;
		if (minimumCapacity > newCapacity) {
			newCapacity = minimumCapacity;
		}
		byte newbuf[] = new byte[newCapacity];
		System.arraycopy(buf, 0, newbuf, 0, count);
		buf = newbuf;
	}
	public synchronized void setSize(int newsize) {
		if (newsize < 0)
			throw new IndexOutOfBoundsException(Integer.toString(newsize));
		if (newsize > buf.length)
			expandCapacity(newsize);
		if (count < newsize) {
			while (count < newsize)
		        buf[count++] = 0;
		}
		else {
			count = newsize;
		}
	}
	/**
	 * Dump entire buffer to a given file. Note that the constructor from
	 * file converts '\r' to '\n', so binary data may not survive a round trip.
	 */
	public void writeToFile(File file) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
		out.write(this.getBytes());
		out.close();
	}
	/**
	 * The ByteArray has a POP-like cursor: a position where data is currently being
	 * read. All POP-prefixed functions don't specify a position but rather take
	 * it from the POP which naturally increments as it is read from.
	 */
	public int getPos() { return pos; }
	public void reset() {
		pos = 0;
	}
	/**
	 * Convert an integer to four bytes.
	 */
	public static byte[] intToBytes(int s) {
		byte[] buf = new byte[4];
		buf[3] = (byte) (s & 0x000000FF);
		buf[2] = (byte) ((s >> 8) & 0x000000FF);
		buf[1] = (byte) ((s >> 16) & 0x000000FF);
		buf[0] = (byte) ((s >> 24) & 0x000000FF);
		return buf;
	}
	/**
     * REQUIRES byte[] with at least a minimum of 4 bytes reserved for 32bit integer
     */	
	public static int bytesToInt(byte[] buf) {
		int ret = 0;
		ret += buf[3] < 0 ? 256 + buf[3] 				  : buf[3];
		ret += buf[2] < 0 ? (256 + buf[2]) << 8 		  : buf[2] << 8;
		ret += buf[1] < 0 ? (256 + buf[1]) << 16 		  : buf[1] << 16;
		ret += buf[0] < 0 ? (256 + buf[0]) << 24          : buf[0] << 24;
		return ret;
	}
	/**
	 * Convert 'long' to 8 bytes.
	 */
	public static byte[] longToBytes(long s) {
		byte[] buf = new byte[8];		
		buf[7] = (byte) (s & 0x00000000000000FFL);
		buf[6] = (byte) ((s >> 8) & 0x00000000000000FFL);
		buf[5] = (byte) ((s >> 16) & 0x00000000000000FFL);
		buf[4] = (byte) ((s >> 24) & 0x00000000000000FFL);
		buf[3] = (byte) ((s >> 32) & 0x00000000000000FFL);
		buf[2] = (byte) ((s >> 40) & 0x00000000000000FFL);
		buf[1] = (byte) ((s >> 48) & 0x00000000000000FFL);
		buf[0] = (byte) ((s >> 56) & 0x00000000000000FFL);
		return buf;
	}
	/**
	 * REQUIRES byte[] with at least a minimum of 8 bytes reserved for 64bit integer
	 */
	public static long bytesToLong(byte[] buf) {
		long ret = 0L;
		ret += buf[7] < 0 ? 256 + buf[7] 				   : buf[7];
		ret += buf[6] < 0 ? (256 + buf[6]) << 8			   : buf[6] << 8;
		ret += buf[5] < 0 ? (256 + buf[5]) << 16  		   : buf[5] << 16;
		ret += buf[4] < 0 ? ((long)256 + buf[4]) << 24   : (long)buf[4] << 24;
		ret += buf[3] < 0 ? ((long)256 + buf[3]) << 32   : (long)buf[3] << 32;
		ret += buf[2] < 0 ? ((long)256 + buf[2]) << 40   : (long)buf[2] << 40;
		ret += buf[1] < 0 ? ((long)256 + buf[1]) << 48   : (long)buf[1] << 48;
		ret += buf[0] < 0 ? ((long)256 + buf[0]) << 56   : (long)buf[0] << 56;
		return ret;
	}


}
