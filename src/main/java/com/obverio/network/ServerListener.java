package com.obverio.network;

/**
 * Implementing this interface as either a client or server allows for optimal use of the
 * Portal class. If you do not wish to implement this interface you can still use the
 * Portal class however you must manage reading and writing (or threading for thereof) 
 * yourself.
 */
public interface ServerListener {
	public void newConnection(Portal portal);
	public void badConnection();
}
