package com.obverio.network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class Server implements Runnable {

	private volatile boolean stop;
	private int gPort;
	private ServerSocket listener;
	private ServerListener gsl;
	private Hashtable portals = new Hashtable();

	public Server(int port) {
		gPort = port;
		try {
			listener = new ServerSocket(gPort);
			gPort = listener.getLocalPort();
		} catch (IOException e) {
			System.out.println("I/O exception: " + e.toString());
		}
	}
	public int getPort() { return gPort; }
	public void run() {
		String name = Thread.currentThread().getName();
		if(name.equals("MAIN_THREAD")) {
			stop = false;
			while (!stop) {
				Portal client = listen();
				if (client != null) {
					if(gsl != null) {
						portals.put(client.toString(), client);
						Thread temp = new Thread(this, client.toString()); 
						temp.start();
					}
					// brief pause before accepting the next connection
					try { Thread.sleep(10); } catch (InterruptedException ie) { }
					Thread.yield();
				}
			}
			System.out.println("Exiting Server Listener Thread");
		} else {
			Portal portal = (Portal)portals.get(name);
			portals.remove(name);
			if(portal != null)
				gsl.newConnection(portal);
			else
				gsl.badConnection();
		}
	}
	/**
	 * Tells the Server to stop listening for new connections.
	 */
	public void halt() {
		stop = true;
		try {
			listener.close();
		} catch (IOException io) {
		}
	}
	/**
	 * Accept connections as part of a thread. Will call the passed
	 * ServerListener for each connection - it will receive a Portal.
	 * @param _gs
	 */
	public void listen(ServerListener _gs) {
		gsl = _gs;
		new Thread(this, "MAIN_THREAD").start();
	}
	/**
	 * Accept connections only until a Portal can be opened (block the
	 * calling thread until connection has been established). This
	 * method will timeout in 5 seconds.
	 */
	public Portal listen() {
		Socket socket;
		try {
			listener.setSoTimeout(5000);
			socket = listener.accept();
			if (socket != null)
				return new Portal(socket);
		} catch (IOException e) {
			if(stop) {
				return null;
			}
		}
		return null;
	}
}
