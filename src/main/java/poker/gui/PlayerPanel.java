/*
 * Draws one seat at the table: two card images, labels for name, bankroll, chips put in and last
 * action, plus clickable face and graph icons. The betting methods add to the chips put in, take
 * the same amount from the bankroll and refresh both labels. fold and clearCards set the folded
 * flag, and clear blanks and hides the seat until setName shows it again. Clicking the face or
 * graph passes the seat's displayed name to PokerPanel.
 */
package poker.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import poker.Card;

public class PlayerPanel extends Panel implements ActionListener
{
	private CardImage h1;
	private CardImage h2;
	private Label name = new Label ("-");
	private Label bankRoll = new Label ("-");
	private Label action = new Label ("-");
	private Label button = new Label ("-");
	private Color bcol;
	private ImageSource imageSource;
	private PokerPanel pokerPanel;
	/**
	 * Current bankroll shown in the bankRoll label.
	 */
	private int br = 0;
	/**
	 * Chips this seat has put in, shown by the button label.
	 */
	private int amnt = 0;
	private int ibr;

	private Panel sp = new Panel ();
	private Panel tp = new Panel ();
	private Panel cp = new Panel ();
	private boolean folded = false;
	private boolean btn = false;
	private boolean sbr = false;

	/**
	 * Background colours for the icon area when the seat is deselected or selected.
	 */
	static Color nColor = new Color (100, 155, 100);
	static Color sColor = new Color (140,250,40);

	private GifIcon face;
	private GifIcon graph;

	/**
	 * Starting at -100 means setFace with any other id loads its image on the first call.
	 */
	private int faceID = -100;

	public PlayerPanel (ImageSource imageSource,
						PokerPanel panel)
	{
		super ();
		this.imageSource = imageSource;
		pokerPanel = panel;
		h1 = new CardImage (imageSource);
		h2 = new CardImage (imageSource);

		// get the graph
		graph = new GifIcon (imageSource,
							 "data/graph.gif",
							 16, 16);
		graph.enableClicking (this);

		setLayout (new BorderLayout (3,2));

		tp.setLayout (new GridLayout (2, 2, 2, 1));
		add (tp, "Center");
		tp.add (name);
		tp.add (bankRoll);
		tp.add (button);
		tp.add (action);

		cp.setLayout (new GridLayout (1, 2, 2, 2));
		add (cp, "West");

		cp.add (h1);
		cp.add (h2);

		add (sp, "East");
		sp.setSize (40,40);
		sp.setLayout (new BorderLayout (10, 5));

		// get the face
		face = new GifIcon (imageSource,
									  "data/faces/p0.gif", 
									  32, 32);
		face.enableClicking (this);
		sp.add (face, "Center");
		sp.add (graph, "West");
		// Default background, kept so unButton can restore the icon area after win turns it red.
		bcol = getBackground ();
	}

	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == face)
		{
			pokerPanel.getInfo (getName ());
		}
		else if (e.getSource() == graph)
		{
			// Graph requests are skipped for an empty name; face clicks are not checked.
			if (getName ().length() == 0)
			{	return;	}
			pokerPanel.getGraph (getName ());
		}
	}

	public void setFace (int nw)
	{
		// skip reloading when the face has not changed
		if (nw == faceID)
		{	return;	}
		faceID = nw;
		face.setImage ("data/faces/p"+nw+".gif");
	}

	
	/**
	 * Also reshows the cards and icons that clear() hid.
	 */
	public void setName (String part)
	{
		name.setText (part);
		h1.setVisible (true);
		h2.setVisible (true);
		face.setVisible (true);
		graph.setVisible (true);
	}
	
	/**
	 * Overrides Component.getName, so every name lookup in this class returns the label text.
	 */
	public String getName ()
	{
		return name.getText ();
	}

	/**
	 * Bold italic name and a "B" prefix on the amount label; the label is rebuilt using the
	 * current amnt.
	 */
	public void makeButton ()
	{
		btn = true;
		Font fnt = new Font ("Helvetica", Font.BOLD | Font.ITALIC, 12);
		this.name.setFont (fnt);
		this.setAmountIn (amnt);
	}

	public void unButton ()
	{
		sp.setBackground (bcol);
		sp.repaint ();
		btn = false;
		Font fnt = new Font ("Helvetica", Font.BOLD, 12);
		this.name.setFont (fnt);
		this.setAmountIn (amnt);
	}

	public void setBankRoll (int part)
	{
		br = part;
		if (!sbr)
		{	ibr = br;	}
		bankRoll.setText ("$"+Integer.toString(br));	
	}

	/**
	 * The test reads amnt before it is overwritten, and the amount appears only when that stored
	 * value is positive; callers here pass amnt itself. With btn set and amnt 20 the label reads
	 * "B  $20".
	 */
	public void setAmountIn (int part)
	{
		button.setText ((btn?"B  ":"   ")+
						(amnt > 0 
						 ? "$"+Integer.toString (part) 
						 : " ") 
						);
		amnt = part;
	}

	/**
	 * Resets chips put in but leaves br, faceID and the button flag unchanged.
	 */
	public void clear ()
	{
		button.setText ("");
		bankRoll.setText (" ");
		name.setText (" ");
		action.setText (" ");
		h1.setVisible (false);
		h2.setVisible (false);
		face.setVisible (false);
		graph.setVisible (false);
		amnt = 0;
	}

	public int getAmountIn ()
	{
		return amnt;
	}

	/**
	 * Red background marks the winner until select, deselect or unButton sets another colour.
	 */
	public void win (int amt)
	{
		setBankRoll (amt + br);
		sp.setBackground (Color.red);
		sp.repaint ();
		repaint ();
	}

	public int getBankRoll ()
	{
		return br;
	}

	public void setAction (String response)
	{
		this.action.setText (response);
	}

	public void setCards (Card card1, Card card2)
	{
		h1.setCard (card1);
		h2.setCard (card2);
	}

	public void clearCards ()
	{
		h1.backCard ();
		h2.backCard ();
		folded = false;
	}

	public void fold ()
	{
		h1.foldCard ();
		h2.foldCard ();
		setAction ("fold");
		folded = true;
	}

	public boolean getFolded ()
	{
		return folded;
	}

	public void check ()
	{
		setAction ("check");
	}

	/**
	 * From br 100 and amnt 10, call(20) gives amnt 30, br 80 and the label "$30".
	 */
	public void call (int amt)
	{
		setAction ("call $"+amt);
		amnt += amt;
		setBankRoll (getBankRoll () - amt);
		this.setAmountIn (amnt);
	}

	public void bet (int amt)
	{
		setAction ("bet $"+amt);
		amnt += amt;
		setBankRoll (getBankRoll () - amt);
		this.setAmountIn (amnt);
	}

	/**
	 * The action label shows amt, but the chips moved are rs: raise(40, 60) reads "raise $40"
	 * while amnt rises by 60 and br falls by 60.
	 */
	public void raise (int amt, int rs)
	{
		setAction ("raise $"+amt);
		amnt += rs;
		setBankRoll (getBankRoll () - rs);
		this.setAmountIn (amnt);
	}

	public void blind (int amt)
	{
		setAction ("blind $"+amt);
		amnt += amt;
		setBankRoll (getBankRoll () - amt);
		this.setAmountIn (amnt);
	}

	
	public void deselect ()
	{
		sp.setBackground (nColor);
		sp.repaint ();
		face.repaint ();
		graph.repaint ();
		this.repaint ();
	}

	public void select ()
	{
		sp.setBackground (sColor);
		sp.repaint ();
		face.repaint ();
		graph.repaint ();
		this.repaint ();
	}
}
