package poker.gui;

import poker.Card;

/**
 * The Swing twin of CardImage: one card's face, its back, or a folded card.
 */
public class JCardImage extends JGifIcon
{
	private Card card;

	public JCardImage (Wrapper wrap)
	{
		super (wrap, CardImage.BACK, CardImage.WIDTH, CardImage.HEIGHT);
	}

	public void setCard (Card card)
	{
		this.card = card;
		setImage (CardImage.imageName (card));
	}

	public Card getCard ()
	{
		return card;
	}

	public void backCard ()
	{
		card = null;
		setImage (CardImage.BACK);
	}

	public void foldCard ()
	{
		setImage (CardImage.FOLDED);
	}
}
