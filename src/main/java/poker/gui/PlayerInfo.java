/*
 * Shows one player's details in a window with two tabs: a graph image shown on a button, and a
 * read-only styled text pane filled by setInfo. Typing a name and pressing Enter or Load, or
 * clicking the graph, asks the owning JPokerPanel for a graph. changeImage hands a new image to a
 * short-lived thread, which swaps it into the shared icon and repaints. Closing the window only
 * hides it.
 */
package poker.gui;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

public class PlayerInfo extends JFrame implements WindowListener, 
												  Runnable, 
												  ActionListener
{
	private ImageIcon pic;
	private Image gImg;
	
	private JButton graphBtn;
	private JButton searchBtn;
	private JTextPane info;
	private JTextField nameField;
	
	private JPokerPanel ppnl;
	private String who;
	
	public PlayerInfo (String name, 
					   Wrapper wrap, 
					   JPokerPanel inp)
	{
		super ();
		ppnl = inp;
		who = name;
		setSize (338,346);
		
		JPanel mainPanel = new JPanel ();
		getContentPane().add (mainPanel);
		mainPanel.setLayout (new BorderLayout (2,2));
		mainPanel.setBorder (new BevelBorder (BevelBorder.RAISED));
		
		JTabbedPane tabPane = new JTabbedPane ();
		mainPanel.add (tabPane, "Center");
		tabPane.setBorder (new EmptyBorder (2,2,2,2));
		wrap.loadImage ("data/graphload.gif");
		// The button keeps this one ImageIcon for its whole life; run() later swaps the image
		// inside it rather than replacing the icon.
		pic = new ImageIcon (wrap.loadImage ("data/graphload.gif"));
		
		graphBtn = new JButton (pic);
		graphBtn.setMargin (new Insets (2,2,2,2));
		graphBtn.setBorderPainted (false);
		graphBtn.addActionListener (this);
		tabPane.add ("Graph", graphBtn);
		
		JPanel topPanel = new JPanel ();
		mainPanel.add (topPanel, "South");
		topPanel.setBorder (new BevelBorder (BevelBorder.LOWERED));
		topPanel.add (new JLabel ("Player:"));
		nameField = new JTextField (10);
		nameField.addKeyListener (new KeyAdapter ()
			{ 	
				public void keyPressed (KeyEvent ke)
				{
					if (ke.getKeyCode() == KeyEvent.VK_ENTER)
					{
						doSearch ();
					}
				}
			});
		topPanel.add (nameField);
		searchBtn = new JButton ("Load");
		searchBtn.addActionListener (this);
		topPanel.add (searchBtn);
		
		info = new JTextPane ();
		info.setBorder (new EmptyBorder (4,4,4,4));
		info.setEditable (false);
		JPokerPanel.addStyles (info);
		tabPane.add ("Info", new JScrollPane (info));
		
		setTitle (name);
		show ();
		// windowClosing hides the frame instead of disposing it, so the same instance can be
		// filled and shown again.
		addWindowListener (this);
	}

	/**
	 * Load and the Enter key both go through doSearch, which uses the typed name, while the graph
	 * button uses who, the name last set by the constructor or setInfo.
	 */
	public void actionPerformed (ActionEvent ev)
	{
		if (ev.getSource() == searchBtn)
		{
			doSearch ();
		}
		else if (ev.getSource() == graphBtn)
		{
			ppnl.getGraph (who);
		}
	}

	/**
	 * Appends the text and a newline in the pane's "regular" style, then moves the caret to the
	 * end so the scroll pane follows new lines; an insertion failure is printed, not thrown.
	 */
	private void addText (String text, JTextPane pane)
	{
		try 
		{
			Document doc = pane.getDocument();
			doc.insertString (doc.getLength(), text+"\n", pane.getStyle ("regular"));
			pane.setCaretPosition (pane.getDocument().getLength());
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
	}

	/**
	 * Same as addText but uses the "bold" style set up by JPokerPanel.addStyles.
	 */
	private void addStrongText (String text, JTextPane pane)
	{
		try 
		{
			Document doc = pane.getDocument();
			doc.insertString (doc.getLength(), text+"\n", pane.getStyle ("bold"));
			pane.setCaretPosition (pane.getDocument().getLength());
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
	}

	/**
	 * Replaces the pane's whole contents and retargets the window (title, field and graph button)
	 * to the given player.
	 */
	public void setInfo (String who, 
						 String cli, 
						 String ip,
						 int numhd,
						 int bankRoll)
	{
		this.who = who;
		try
		{
			// clear old data
			info.getDocument().remove (0, info.getDocument().getLength());
		}
		catch (Exception ex)
		{
			ex.printStackTrace ();
		}
		setTitle (who);
		nameField.setText (who);
		
		// The extra newline plus the one addStrongText appends leaves a blank line under the name.
		addStrongText (who+"\n", info);
		addText ("Num Hands: "+numhd, info);
		addText ("Bankroll:  $"+bankRoll, info);
		// Bankroll divided by 10 and by hands, truncated toward zero to three decimals: bankRoll
		// 250 and numhd 100 give 25/100 = 0.25, then 250/1000 = 0.25. Zero hands prints 0.0
		// instead of dividing by zero.
		addText ("Win-rate:  "+(numhd == 0 ? 0.0 : (int)((bankRoll/10.0)/numhd*1000.0)/1000.0)+" sb/hd", info);
		addText ("\nClient Software: "+cli, info);
		addText ("Connected From:  "+ip, info);
	}
	
	/**
	 * gImg is shared with the thread started here; run() reads it once when the thread runs.
	 */
	public void changeImage (Image thing)
	{
		gImg = thing;
		new Thread (this, "LoadGraph").start ();
	}

	public void run ()
	{
		// With a null image the loading picture stays, but the button is still repainted.
		if (gImg != null)
		{
			pic.setImage (gImg);
		}
		graphBtn.repaint ();
	}
	
	/**
	 * Passes the typed text as is, with no check for empty text, then clears the field.
	 */
	public void doSearch ()
	{
		ppnl.getGraph (nameField.getText());
		nameField.setText ("");
	}

	// for window events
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
	public void windowClosing (WindowEvent e)
	{
		hide ();
	}
}
