package poker.gui;

import java.net.URL;

/**
 * What a poker panel needs from the program that holds it: its images, and the codebase whose
 * host runs the game server.
 */
public interface Wrapper extends ImageSource
{
	public URL getCodeBase ();
}
