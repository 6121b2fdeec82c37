/*
 * Shows an image from an ImageSource stretched over a fixed width and height, and can turn clicks
 * into action events. The constructor fixes the size and then loads the first image through
 * setImage. Each later setImage loads by name from the same source and repaints, and paint draws
 * whatever image is current.
 */
package poker.gui;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * An image shown at a fixed size; once clicking is enabled, a click fires an ActionEvent whose
 * source is the icon.
 */
public class GifIcon extends Canvas
{
	private ImageSource imageSource;
	private Image image;
	private int width;
	private int height;

	public GifIcon (ImageSource imageSource, String name, int width, int height)
	{
		this.imageSource = imageSource;
		this.width = width;
		this.height = height;
		setSize (width, height);
		setImage (name);
	}

	public void setImage (String name)
	{
		image = imageSource.loadImage (name);
		repaint ();
	}

	/**
	 * Each call adds another mouse listener, so a listener passed twice gets each click twice; the
	 * command is always "click".
	 */
	public void enableClicking (final ActionListener listener)
	{
		addMouseListener (new MouseAdapter ()
			{
				public void mouseClicked (MouseEvent e)
				{
					listener.actionPerformed (new ActionEvent (GifIcon.this,
						ActionEvent.ACTION_PERFORMED, "click"));
				}
			});
	}

	public Dimension getPreferredSize ()
	{
		return new Dimension (width, height);
	}

	public Dimension getMinimumSize ()
	{
		return getPreferredSize ();
	}

	public void paint (Graphics g)
	{
		g.drawImage (image, 0, 0, width, height, this);
	}
}
