package com.obverio.network;

import com.obverio.util.ByteArray;

import java.io.IOException;

/**
 * Message acts like a stream writer/reader. Messages written are buffered on
 * the client, pushed to the underlying protocol then read from the server to
 * recreate the message. All write and read operations need to happen on 
 * both the client/server in order to properly send/receive messages.
 * 
 * When writing a message a protocol MUST be supplied. If ever any other Stream
 * than currently supported is required nothing is stopping a new 'send' and
 * 'receive' operation from being added. Simply specify a different Stream to
 * write to and read from; both the client and server must agree on the same
 * protocol.
 */
public class Message {
	
	// incoming message data (filled on receive by 'readMessage()')
	private ByteArray data = null;
	
	/**
	 * If you want to send a message to the server over the Portal. You
	 * pass an ID that can be used to identify the message (maybe for a message handler 
	 * mechanism or simply for future retrieval as a message). Then include a ByteArray 
	 * containing any information to be sent over the pipe. 
	 * @param id - specify a message ID for use by you
	 * @param array - include any information to be input to stream
	 * @param pipe - specify a Portal to which you wish to send this message
	 */
	public static synchronized int writeMessage(int id, ByteArray array, Portal pipe) {		
        try {
        	pipe.writeInt(id);			// send message ID
        	pipe.writeInt(array.size());// send length of message
        	pipe.writeBytes(array.getBytes()); // then send the message
        } catch (IOException ex) {
        	String errStr =  "[Message.writeMessage()] "+ex.getMessage();
        	System.out.println(errStr);
        	return -1;
        }
        return 0;
	}
	/**
	 * If you simply wish to send a message with no data (only an
	 * identifier then this will do).
	 * @param id - Message id.
	 * @param pipe - The Portal to which to write this message.
	 */
	public static synchronized int writeMessage(int id, Portal pipe) {		
        try {
        	pipe.writeInt(id);
        	pipe.writeInt(0);
        } catch (IOException ioe) {
        	String errStr =  "[Message.writeMessage()] "+ioe.getMessage();
        	System.out.println(errStr);
        	return -1;
        }
        return 0;
	}
	/**
	 * If you wish to wait for any incoming messages this is the method you
	 * use. The '-1' for MessageArray recognizes a key used by both the client
	 * and server to recognize a loss in connection (only needs to be called 
	 * by either client or server). During this time the user can run 'getMessageData()'
	 * to retrieve the ByteArray class that represents the incoming message contents.
	 * 
	 * @param pipe - Specify the portal on which you're listening.
	 */
	public synchronized int readMessage(Portal pipe) {
		try {
			int id = pipe.readInt();
			int size = pipe.readInt();
			if (size < 0)
				return -1;
			data = new ByteArray();
			for(int i=0; i < size; i++) {
				int value = pipe.readByte();
				if (value == -1) {
					return -1;
				}
				data.append((byte)value);
			}
			return id;
		} catch (IOException ex) {
        	String errStr =  "[Message.readMessage()] "+ex.getMessage();
        	System.out.println(errStr);
		}
		return -1;
	}
	/**
	 * If you wish to recieve the contents of an incomming message. Then simply
	 * do a getMessageData(). When a message comes in, the data is recreated
	 * in a ByteArray which you can then parse as you wish.
	 */
	public synchronized ByteArray getMessageData() {
		return data;
	}
}
