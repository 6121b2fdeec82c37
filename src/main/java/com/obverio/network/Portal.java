package com.obverio.network;

import com.obverio.util.ByteArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;

public class Portal {

	private BufferedOutputStream out = null;
	private BufferedInputStream in = null;
	private Socket sok = null;

	public Portal() {
	}
	public Portal(Socket sok) {
		init(sok);
	}
	public Portal(BufferedInputStream bis, BufferedOutputStream bos) {
		this.in = bis;
		this.out = bos;
	}
	public boolean init(Socket sok) {
		this.sok = sok;
		try {
			this.sok.setSoTimeout(50000);
		} catch(SocketException sex) {}
		try {
			in = new BufferedInputStream(this.sok.getInputStream());
			out = new BufferedOutputStream(this.sok.getOutputStream());
			return true;
		} catch (IOException ioex) {
			System.out.println("** Portal init error **");
			String err = ioex.getMessage();
			System.out.println(err);
			return false;
		}
	}
	public void setInput(BufferedInputStream _in) {
		in = _in;
	}
	public void setOutput(BufferedOutputStream _out) {
		out = _out;
	}
	public boolean close() {
		try {
			in.close();
			out.close();
			if (sok != null) sok.close();
			return true;
		} catch (IOException e) {
        	String errStr =  "[Portal.close()] "+e.getMessage();
        	System.out.println(errStr);
			return false;
		}
	}
	/**
	 * Read forward to the next new line from where you are in the stream.
	 * This method will read until an appropriate '\n' can be found and
	 * return with the StringBuffer of everything it scanned on the way.
	 */
	public String readLine() {
		try {
			StringBuffer data = new StringBuffer();
			char cnext = 0x0;
			while(cnext != '\n') {
				int value = in.read();
				// end of stream reached before a new line
				if (value == -1) break;
				cnext = (char)value;
				data.append(cnext);
			}
			return data.toString();
		} catch (IOException e) {
        	String errStr =  "[Portal.readLine()] "+e.getMessage();
        	System.out.println(errStr);
        	return null;
		}
	}
	/**
	 * This class is used mostly to write a line (.toString()) to a stream so 
	 * it's really the same as doing a buffer.write(string.getBytes()).
	 */
	public void writeString(String data) throws IOException {
        byte[] bytes = data.getBytes();
        out.write(bytes, 0, bytes.length);
        out.flush();
	}
	public boolean writeObject(Object obj) {
		try {
 		    ObjectOutputStream ous = new ObjectOutputStream(out);
		    ous.writeObject(obj);
		    ous.flush();
		    report("===> [object]");
		    return true;
		} catch (IOException ioe) {	
			String err = ioe.getMessage();
			report(err);
			return false;
		}
	}
	public Object readObject() {
		try {
			ObjectInputStream ins = new ObjectInputStream(in);
			ins.setObjectInputFilter(ByteArray.OBJECT_FILTER);
			Object ret = ins.readObject();
			report("<=== [object]");
			return ret;
		} catch(Exception e) {
			String err = e.getMessage();
			report(err);
		}
		return null;
	}
	public int readByte() throws IOException {
		return in.read();
	}
	public void writeByte(byte _byte) throws IOException {
		out.write(_byte);
		out.flush();
	}
	public void writeBytes(byte[] data) throws IOException {
		out.write(data, 0, data.length);
		out.flush();
	}
	public int readInt() throws IOException {
		ByteArray ba = new ByteArray(4);
		ba.append((byte)in.read());
		ba.append((byte)in.read());
		ba.append((byte)in.read());
		ba.append((byte)in.read());
		return ba.getInt(0);
	}
	public void writeInt(int data) throws IOException {
		ByteArray ba = new ByteArray(4);
		ba.append(data);
		out.write(ba.getByte(0));
		out.write(ba.getByte(1));
		out.write(ba.getByte(2));
		out.write(ba.getByte(3));
		out.flush();
	}
	public String getAddress() {
		return sok.getInetAddress().getHostAddress();
	}
	public String getAddressName() {
		return sok.getInetAddress().getHostName();
	}
	public int getPort() {
		return sok.getPort();
	}
	/**
	 * Returns true if there are still bytes in the stream. What this
	 * really does is check to see if there are bytes in the stream and
	 * if an IOException is raised during the 'available()' method then
	 * the most likely reason is that the stream is closed (and therefore
	 * the return is never reached and false is always returned).
	 */
	public boolean unread() {
		try {
			if(in.available() > 0) return true;
		} catch (IOException e) {
			return false;
		}
		return false;
	}
	private void report(String s) {
		System.out.println(s);
	}
}
