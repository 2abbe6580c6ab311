// Stand-in for the host platform's application, which loads the beltevo module: a short launcher
// that does the host's part and no more (initial dialog, root step, yearly evolution, scene viewer
// into PNG files, data extractors and their renderer as printed text, exporters), through the
// module's real classes.
package alvivia.app;

import alvivia.defaulttype.MultipartScene;
import alvivia.defaulttype.ScenePart;
import alvivia.extension.dataextractor.Categories;
import alvivia.extension.dataextractor.format.DFListOfCategories;
import alvivia.extension.dataextractor.format.DFListOfXYSeries;
import alvivia.extension.dataextractor.superclass.AbstractDataExtractor;
import alvivia.extension.dataextractorconfiguration.DESpecificProperty;
import alvivia.kernel.GModel;
import alvivia.kernel.InitialParameters;
import alvivia.kernel.Project;
import alvivia.kernel.Step;
import alvivia.kernel.extensiontype.OFormat;

import beltevo.extension.dataextractor.BeltevoDbhClassN;
import beltevo.extension.dataextractor.BeltevoHeightClassN;
import beltevo.extension.dataextractor.BeltevoTimeDbh;
import beltevo.extension.ioformat.BeltevoPlantationExporter;
import beltevo.extension.ioformat.BeltevoShpExporter;
import beltevo.gui.BeltevoInitialDialog;
import beltevo.model.BeltevoModel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;

import jeeb.lib.maps.geom.Polygon2;
import jeeb.lib.util.AmapDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.XYSeries;
import jeeb.lib.util.geometry.Geometry;

public class BeltevoLauncher {

	/** java alvivia.app.BeltevoLauncher [years] [outDir] */
	public static void main (String[] args) throws Exception {
		int years = args.length > 0 ? Integer.parseInt (args[0]) : 5;
		File outDir = new File (args.length > 1 ? args[1] : "out");
		outDir.mkdirs ();

		Translator.addBundle ("beltevo.BeltevoLabels");
		GModel model = new BeltevoModel ();
		BeltevoInitialDialog dlg = new BeltevoInitialDialog (model);
		if (!dlg.isValidDialog ()) {
			dlg.dispose ();
			System.exit (0);
		}
		InitialParameters ip = dlg.getInitialParameters ();
		dlg.dispose ();

		Project project = new Project (model);
		Step step = project.addStep (null, model.initializeModel (ip));
		step = model.processEvolution (step, years);

		for (Step s : project.getStepsFromRoot (step)) {
			File f = new File (outDir, "scene_" + s.getScene ().getDate () + ".png");
			ImageIO.write (drawScene ((MultipartScene) s.getScene (), 1200, 900), "png", f);
			System.out.println ("Scene drawn: " + f);
		}

		for (Class<?> c : new Class<?>[] {BeltevoTimeDbh.class, BeltevoDbhClassN.class, BeltevoHeightClassN.class}) {
			if (!matchWith (c, model)) continue;
			AbstractDataExtractor x = (AbstractDataExtractor) c.getConstructor ().newInstance ();
			x.init (model, step);
			x.doExtraction ();
			// The configuration dialog of the filter, then the extraction again with it
			DESpecificProperty filter = (DESpecificProperty) x.getSpecificProperty ("Shared.beltevoFilter", x);
			AmapDialog d = filter.getConfigurationDialog (null);
			d.dispose ();
			x.setStep (step);
			x.doExtraction ();
			System.out.println (x.getName () + " (" + filter.getShortConfigurationLabel () + ")");
			print (x);
		}

		for (Class<?> c : new Class<?>[] {BeltevoShpExporter.class, BeltevoPlantationExporter.class}) {
			if (!matchWith (c, model)) continue;
			OFormat exporter = (OFormat) c.getConstructor ().newInstance ();
			exporter.initExport (model, step);
			String fileName = new File (outDir, c.getSimpleName ()).getPath ();
			exporter.save (fileName);
			System.out.println (exporter.getName () + " written: " + fileName);
		}
		System.exit (0);
	}

	private static boolean matchWith (Class<?> c, Object referent) throws Exception {
		return (Boolean) c.getMethod ("matchWith", Object.class).invoke (null, referent);
	}

	/** The host's data renderer, as text. */
	private static void print (AbstractDataExtractor x) {
		if (x instanceof DFListOfXYSeries) {
			for (XYSeries s : ((DFListOfXYSeries) x).getListOfXYSeries ()) {
				StringBuilder b = new StringBuilder ("  " + s.getName () + ":");
				for (int i = 0; i < s.getXs ().size (); i++)
					b.append (" (" + s.getXs ().get (i) + ", " + s.getYs ().get (i) + ")");
				System.out.println (b);
			}
		}
		if (x instanceof DFListOfCategories) {
			for (Categories cat : ((DFListOfCategories) x).getListOfCategories ()) {
				StringBuilder b = new StringBuilder ("  " + cat.getName () + ":");
				for (int i = 0; i < cat.getLabels ().size (); i++)
					b.append (" " + cat.getLabels ().get (i) + "=" + cat.getValues ().get (i));
				System.out.println (b);
			}
		}
	}

	/** The host's scene viewer: every part drawn by the scene into an image, north up. */
	public static BufferedImage drawScene (MultipartScene scene, int width, int height) {
		Rectangle2D.Double r = null;
		for (ScenePart part : scene.getParts ()) {
			for (Polygon2 p : part.getPolygons ()) {
				Rectangle2D.Double b = new Rectangle2D.Double (p.getXmin (), p.getYmin (), p.getXmax () - p.getXmin (), p.getYmax () - p.getYmin ());
				if (r == null) r = b; else r.add (b);
			}
		}
		BufferedImage img = new BufferedImage (width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = img.createGraphics ();
		g2.setColor (Color.WHITE);
		g2.fillRect (0, 0, width, height);
		if (r == null) return img;
		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		r.setRect (r.x - r.width * 0.05, r.y - r.height * 0.05, r.width * 1.1, r.height * 1.1);
		double s = Math.min (width / r.width, height / r.height);
		g2.translate (0, height);
		g2.scale (s, -s);
		g2.translate (-r.x, -r.y);
		g2.setStroke (new java.awt.BasicStroke ((float) (1 / s)));
		g2.setFont (new Font ("SansSerif", Font.PLAIN, 1).deriveFont (AffineTransform.getScaleInstance (12 / s, -12 / s)));
		for (ScenePart part : scene.getParts ()) {
			g2.setColor (new Color (235, 225, 200));
			for (Polygon2 p : part.getPolygons ()) g2.fill (Geometry.getShape (p));
			scene.draw (g2, r, part, new HashMap<Shape, Object> ());
			g2.setColor (Color.DARK_GRAY);
			for (Polygon2 p : part.getPolygons ()) g2.draw (Geometry.getShape (p));
		}
		g2.dispose ();
		return img;
	}
}
