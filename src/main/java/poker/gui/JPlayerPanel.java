/*
 * Shows one player's seat: two card images on the left, a grid with name, bank roll, amount in and
 * last action, and face and graph buttons on the right. Each betting method (call, bet, raise,
 * blind) sets the action text and passes through pay, which adds to the amount in and takes the
 * same sum from the bank roll. fold and clearCards switch the card images and the folded flag.
 * Clicks on the face or graph button go back to the JPokerPanel with the seat's name.
 */
package poker.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import poker.Card;

/**
 * The Swing twin of PlayerPanel: one seat of JPokerPanel's table.
 */
public class JPlayerPanel extends JPanel implements ActionListener
{
	private JCardImage h1;
	private JCardImage h2;
	private JLabel name = new JLabel ("-");
	private JLabel bankRoll = new JLabel ("-");
	private JLabel action = new JLabel ("-");
	private JLabel button = new JLabel ("-");
	private Color bcol;
	private Wrapper wrap;
	private JPokerPanel pokerPanel;
	/**
	 * Bank roll and amount in as numbers, since the labels hold only formatted text.
	 */
	private int br = 0;
	private int amnt = 0;

	private JPanel sp = new JPanel ();
	private JPanel tp = new JPanel ();
	private JPanel cp = new JPanel ();
	private boolean folded = false;
	private boolean btn = false;

	private JButton face;
	private JButton graph;

	/**
	 * Starts at -100, so the first setFace loads an image unless it too asks for -100.
	 */
	private int faceID = -100;

	public JPlayerPanel (Wrapper wrap, JPokerPanel panel)
	{
		super ();
		this.wrap = wrap;
		pokerPanel = panel;
		h1 = new JCardImage (wrap);
		h2 = new JCardImage (wrap);
		graph = iconButton ("data/graph.gif");

		setLayout (new BorderLayout (3,2));

		tp.setLayout (new GridLayout (2, 2, 2, 1));
		add (tp, BorderLayout.CENTER);
		tp.add (name);
		tp.add (bankRoll);
		tp.add (button);
		tp.add (action);

		cp.setLayout (new GridLayout (1, 2, 2, 2));
		add (cp, BorderLayout.WEST);
		cp.add (h1);
		cp.add (h2);

		add (sp, BorderLayout.EAST);
		sp.setLayout (new BorderLayout (10, 5));
		face = iconButton ("data/faces/p0.gif");
		sp.add (face, BorderLayout.CENTER);
		sp.add (graph, BorderLayout.WEST);
		// Saved so unButton can restore the right-hand panel after win has painted it red.
		bcol = sp.getBackground ();
	}

	private JButton iconButton (String image)
	{
		JButton b = new JButton (new ImageIcon (wrap.loadImage (image)));
		b.setMargin (new Insets (1,1,1,1));
		b.setBorderPainted (false);
		b.addActionListener (this);
		return b;
	}

	public void actionPerformed (ActionEvent e)
	{
		if (e.getSource() == face)
		{
			pokerPanel.getInfo (getName ());
		}
		else if (e.getSource() == graph)
		{
			// An empty name stops here, so getGraph is never asked for a nameless seat.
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
		face.setIcon (new ImageIcon (wrap.loadImage ("data/faces/p"+nw+".gif")));
	}

	public void setName (String part)
	{
		name.setText (part);
		h1.setVisible (true);
		h2.setVisible (true);
		face.setVisible (true);
		graph.setVisible (true);
	}

	public String getName ()
	{
		return name.getText ();
	}

	public void makeButton ()
	{
		btn = true;
		name.setFont (new Font ("Helvetica", Font.BOLD | Font.ITALIC, 12));
		// Rewrites the amount label so its "B" marker shows at once.
		setAmountIn (amnt);
	}

	public void unButton ()
	{
		sp.setBackground (bcol);
		btn = false;
		name.setFont (new Font ("Helvetica", Font.BOLD, 12));
		setAmountIn (amnt);
	}

	public void setBankRoll (int part)
	{
		br = part;
		bankRoll.setText ("$"+Integer.toString(br));
	}

	public void setAmountIn (int part)
	{
		button.setText ((btn?"B  ":"   ")+
						(amnt > 0
						 ? "$"+Integer.toString (part)
						 : " ")
						);
		amnt = part;
	}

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
		// Only the amount is reset; br keeps its value although its label is blanked.
		amnt = 0;
	}

	public int getAmountIn ()
	{
		return amnt;
	}

	public void win (int amt)
	{
		// Adds the winnings to the current bank roll, for example 85 plus a 40 pot gives "$125".
		// The seat stays red until unButton, select or deselect repaints it.
		setBankRoll (amt + br);
		sp.setBackground (Color.red);
	}

	public int getBankRoll ()
	{
		return br;
	}

	public void setAction (String response)
	{
		action.setText (response);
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
		// Face-down cards put the seat back in the hand.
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

	public void call (int amt)
	{
		setAction ("call $"+amt);
		pay (amt);
	}

	public void bet (int amt)
	{
		setAction ("bet $"+amt);
		pay (amt);
	}

	public void raise (int amt, int rs)
	{
		setAction ("raise $"+amt);
		// The label shows amt, but the bank roll and amount in move by rs.
		pay (rs);
	}

	public void blind (int amt)
	{
		setAction ("blind $"+amt);
		pay (amt);
	}

	private void pay (int amt)
	{
		// amnt grows before setAmountIn runs, so that method's check of amnt sees the new sum. For
		// example, a blind of 5 then a call of 10 leaves amnt at 15, the label at "$15", and a
		// bank roll of 100 at 85.
		amnt += amt;
		setBankRoll (br - amt);
		setAmountIn (amnt);
	}

	public void deselect ()
	{
		// select and deselect use PlayerPanel's colours, so both kinds of table look alike.
		sp.setBackground (PlayerPanel.nColor);
	}

	public void select ()
	{
		sp.setBackground (PlayerPanel.sColor);
	}
}
