package poker.gui;

import poker.Card;

/**
 * One card's image: the card's face, its back, or a folded card.
 */
public class CardImage extends GifIcon
{
	static final int WIDTH = 25;
	static final int HEIGHT = 35;
	static final String BACK = "data/cards/back.gif";
	static final String FOLDED = "data/cards/fold.gif";

	private Card card;

	public CardImage (ImageSource imageSource)
	{
		super (imageSource, BACK, WIDTH, HEIGHT);
	}

	// the image of a card's face, for example data/cards/Ah.gif
	static String imageName (Card card)
	{
		return "data/cards/" + card + ".gif";
	}

	public void setCard (Card card)
	{
		this.card = card;
		setImage (imageName (card));
	}

	public Card getCard ()
	{
		return card;
	}

	public void backCard ()
	{
		card = null;
		setImage (BACK);
	}

	public void foldCard ()
	{
		setImage (FOLDED);
	}
}
