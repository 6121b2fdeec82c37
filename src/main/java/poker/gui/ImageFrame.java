/*
 * Holds one image and paints it stretched over the frame's area inside its insets, so the title
 * bar and borders never cover it; changeImage swaps the image and repaints.
 */
package poker.gui;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window showing one image, which changeImage replaces; closing the window hides it.
 */
public class ImageFrame extends Frame
{
	private Image image;

	public ImageFrame (Image image, int width, int height, String title)
	{
		super (title);
		this.image = image;
		setSize (width, height);
		addWindowListener (new WindowAdapter ()
			{
				public void windowClosing (WindowEvent e)
				{
					// Hides rather than disposes, so the same frame can be shown again with
					// setVisible(true).
					setVisible (false);
				}
			});
	}

	public void changeImage (Image image)
	{
		this.image = image;
		repaint ();
	}

	public void paint (Graphics g)
	{
		Insets in = getInsets ();
		g.drawImage (image, in.left, in.top, getWidth () - in.left - in.right,
					 getHeight () - in.top - in.bottom, this);
	}
}
