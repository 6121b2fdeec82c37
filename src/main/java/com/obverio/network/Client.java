/*
 * Opens a TCP socket to the host and port given at construction and passes it to the inherited
 * Portal init to build its streams. Each connect failure is caught and kept as a text message for
 * getError.
 */
package com.obverio.network;

import java.io.IOException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;

public class Client extends Portal {

	private Socket sok;
	private boolean connected = false;
	private String gIP;
	private String errStr;
	private int gPort;

	public Client(String ip, int port) {
		gIP = ip;
		gPort = port;
	}
	public boolean connect() {
		try {
			sok = new Socket(gIP, gPort);
			if (sok != null) {
				// connected is true only if init could open both buffered streams, so disconnect
				// does nothing after a failed init.
				connected = init(sok);
				return connected;
			} else
				setError("ERROR: Could not create Socket.");
		} catch (ConnectException cex) {
			setError("ERROR: Connection Exception.");
		} catch (UnknownHostException e) {
			setError("ERROR: Unknown Host Exception.");
		} catch (IOException ie) {
			setError("ERROR: IO Exception.");
		} catch (Exception e) {
			setError("ERROR: Exception: " + e.getMessage());
		}
		return false;
	}
	public void disconnect() {
		if (!connected)
			return;
		try {
			close();
			sok.close();
			connected = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void setError(String str) {
		errStr = str;
	}
	/**
	 * Returns null until a connect fails, and a later successful connect does not clear it.
	 */
	public String getError()  {
		return errStr;
	}
}
