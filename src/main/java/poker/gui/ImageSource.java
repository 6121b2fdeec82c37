package poker.gui;

import java.awt.Image;

/**
 * Loads the program's images by name, for example "data/arrow.gif".
 */
public interface ImageSource
{
	public Image loadImage (String name);
}
