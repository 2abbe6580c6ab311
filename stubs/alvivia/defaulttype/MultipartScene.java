// Stand-in for the host platform's multipart scene: a scene made of named parts that a viewer
// lists and draws (a small working replacement, called members only).
package alvivia.defaulttype;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public interface MultipartScene {

	List<ScenePart> getParts ();

	/**
	 * Draws part in g2; every drawn shape is put in drawnMap with the object it shows.
	 */
	void draw (Graphics2D g2, Rectangle2D.Double visibleRectangle, ScenePart part, Map<Shape, Object> drawnMap);

	/** A legend for the viewer, or null. */
	JPanel getLegend ();

}
