package poker.gui;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The applet's part for a stand-alone application: a codebase, and images loaded relative to it.
 * The system property poker.codebase, when set, takes the place of the URL given to setCodeBase.
 */
public class AppWrapper implements Wrapper
{
	private URL codeBase;

	public void setCodeBase (String url)
	{
		try
		{
			codeBase = new URL (System.getProperty ("poker.codebase", url));
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace ();
		}
	}

	public URL getCodeBase ()
	{
		return codeBase;
	}

	public Image loadImage (String name)
	{
		try
		{
			return Toolkit.getDefaultToolkit().getImage (new URL (codeBase, name));
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace ();
			return null;
		}
	}
}
