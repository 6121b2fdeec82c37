/*
 * Hosts PokerPanel as an applet. stop and destroy both stop the panel and ignore any exception,
 * including from an uninitialised panel.
 */
package poker.gui;

import java.awt.BorderLayout;

public class PokerApplet extends AppletWrapper
{
	private PokerPanel pk;

	public void init ()
	{
		pk = new PokerPanel (this);
		setLayout (new BorderLayout (1,1));
		add (pk, "Center");
		pk.init ();
	}

	public void stop ()
	{
		try
		{
			pk.stop ();
		}
		catch (Exception e)
		{	/* maybe not running yet */	}
	}

	public void destroy ()
	{
		try
		{
			pk.stop ();
		}
		catch (Exception e)
		{	/* maybe not running yet */	}
	}


}
