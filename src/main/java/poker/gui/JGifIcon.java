/*
 * Paints an image scaled to a fixed width and height in a Swing component. The image either comes
 * ready-made or is loaded by name through a Wrapper. Only the Wrapper constructor keeps the
 * Wrapper that setImage loads from.
 */
package poker.gui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/**
 * The Swing twin of GifIcon: an image shown at a fixed size.
 */
public class JGifIcon extends JComponent
{
	private Wrapper wrap;
	private Image image;
	private int width;
	private int height;

	public JGifIcon (Image image, int width, int height)
	{
		this.image = image;
		this.width = width;
		this.height = height;
		setPreferredSize (new Dimension (width, height));
		// Minimum equals preferred, so layouts do not shrink the icon.
		setMinimumSize (getPreferredSize ());
	}

	public JGifIcon (Wrapper wrap, String name, int width, int height)
	{
		this (wrap.loadImage (name), width, height);
		this.wrap = wrap;
	}

	public void setImage (String name)
	{
		image = wrap.loadImage (name);
		repaint ();
	}

	protected void paintComponent (Graphics g)
	{
		g.drawImage (image, 0, 0, width, height, this);
	}
}
