// Stand-in for the jeeb utility library (a short working replacement): a button showing a colour.
package jeeb.lib.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A button whose icon is a swatch of its colour (white at first).
 */
public class ColoredButton extends JButton {

	private Color color;

	public ColoredButton () {
		this (Color.WHITE);
	}

	public ColoredButton (Color color) {
		setIcon (new Icon () {
			public void paintIcon (Component c, Graphics g, int x, int y) {
				g.setColor (ColoredButton.this.color);
				g.fillRect (x, y, 16, 12);
				g.setColor (Color.BLACK);
				g.drawRect (x, y, 15, 11);
			}
			public int getIconWidth () {return 16;}
			public int getIconHeight () {return 12;}
		});
		colorize (color);
	}

	public void colorize (Color color) {
		this.color = color;
		repaint ();
	}

	public Color getColor () {return color;}

}
