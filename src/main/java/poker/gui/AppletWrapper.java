package poker.gui;

import java.applet.Applet;
import java.awt.Image;

/**
 * The base of PokerApplet: the applet's own codebase and images.
 */
public class AppletWrapper extends Applet implements Wrapper
{
	public Image loadImage (String name)
	{
		return getImage (getCodeBase (), name);
	}
}
