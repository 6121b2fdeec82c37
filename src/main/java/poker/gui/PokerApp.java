/*
 * Starts the game as a desktop program: it tries a Swing frame holding JPokerPanel, and if a Swing
 * class cannot be loaded it builds a plain AWT frame holding PokerPanel instead. Only one of pk
 * and jp is set, and closing either frame stops that panel and exits the JVM.
 */
package poker.gui;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;

public class PokerApp extends AppWrapper implements WindowListener
{
	private PokerPanel pk;
	private JPokerPanel jp;

	public PokerApp ()
	{
		setCodeBase ("http://poker.example/webgames/poker/");
		try
		{
			JFrame mainFrame = new JFrame ();
			mainFrame.addWindowListener (this);
			mainFrame.setSize (745,600);
			// The panel is initialised before pack and show, but started only after the frame is
			// visible.
			jp = new JPokerPanel (this);
			mainFrame.getContentPane().add (jp);
			jp.init ();
			mainFrame.setTitle ("PokiPoker v2.1.4");
			mainFrame.pack ();
			mainFrame.show ();
			jp.start ();
		}
		// fall back to plain AWT when Swing is unavailable
		catch (java.lang.NoClassDefFoundError ncdfe)
		{
			Frame mainFrame = new Frame ("Poki Poker Online Application v1.5.8");
			mainFrame.setSize (680,535);
			mainFrame.setBackground (new Color (100, 155, 100));
			pk = new PokerPanel (this);
			mainFrame.add (pk);
			mainFrame.show ();
			// In this path init runs after the frame is shown, so repaint and doLayout follow to
			// lay out what init added.
			pk.init ();
			mainFrame.repaint ();
			mainFrame.doLayout ();
			mainFrame.addWindowListener (this);
		}
	}

	public void windowDeactivated (WindowEvent e)
	{ }
	public void windowClosed (WindowEvent e)
	{ }
	public void windowIconified (WindowEvent e)
	{ }
	public void windowDeiconified (WindowEvent e)
	{ }
	public void windowOpened (WindowEvent e)
	{ }
	public void windowActivated (WindowEvent e)
	{ }
	/**
	 * Null checks matter because only the panel for the path taken was built.
	 */
	public void windowClosing (WindowEvent e)
	{
		if (pk != null)
		{
			pk.stop ();
		}
		if (jp != null)
		{
			jp.stop ();
		}
		System.exit (0);
	}	

	public static void main (String[] argv)
	{
		new PokerApp ();
	}
}
