/*
 * Exports one parcel of a Beltevo scene as three shapefiles, one for the parcel polygon, one for
 * its lines and one for its trees. initExport stores the step and scene and asks for a parcel key
 * through BeltevoShpExporterDialog. save then passes the file name to execute, which looks the
 * parcel up by that key, parses the WKT of each object (shifted by the scene's export shifter)
 * with one JTS reader, and fills GeoTools features that follow three fixed feature types.
 * writeShapeFile stores each feature collection inside a transaction. The parcel key is the state
 * shared by these calls, so initExport has to run before save.
 */
package beltevo.extension.ioformat;

import alvivia.kernel.GModel;
import alvivia.kernel.Step;
import alvivia.kernel.extensiontype.OFormat;

import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.io.WKTReader;

import beltevo.model.BeltevoModel;
import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.filter.ParcelFilter;
import beltevo.model.line.BeltevoLine;
import beltevo.model.tree.BeltevoTree;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jeeb.lib.util.Log;
import jeeb.lib.util.MessageDialog;
import jeeb.lib.util.Translator;
import jeeb.lib.util.UserFriendlyException;

import org.geotools.data.DataUtilities;
import org.geotools.data.DefaultTransaction;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.shapefile.ShapefileDataStoreFactory;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.geometry.jts.JTSFactoryFinder;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * A Scene exporter.
 */
public class BeltevoShpExporter implements OFormat {
	private Step step;
	private BeltevoScene scene;
	/**
	 * Set only when the user validates the dialog; otherwise it keeps its previous value, which is
	 * null on a new instance.
	 */
	private String parcelKey;

	/**
	 * (OFormat Interface)
	 */
	public void initExport (GModel referent, Step step) throws Exception {
		this.step = step;
		this.scene = (BeltevoScene) this.step.getScene();
		
		try {
			// The dialog is modal, so its constructor returns only once the user has closed it.
			BeltevoShpExporterDialog dlg = new BeltevoShpExporterDialog (step, getName ());
			// On cancel, or on closing without validation, the key is left unchanged and
			// initExport returns without error.
			if (!dlg.isValidDialog ()) {
				dlg.dispose ();
				return;
			}
			
			parcelKey = dlg.getParcelKey ();
			dlg.dispose ();
		
		} catch (Exception e) {
			// Errors here are logged and shown to the user but not rethrown, so initExport still
			// returns normally.
			Log.println(Log.ERROR, "BeltevoShpExporter.initExport ()",
					"An error occured during export", e);
			MessageDialog.print (this, Translator.swap ("BeltevoShpExporter.errorDuringBeltevoShpExporter"), e);
		}

	}

	/**
	 * (OFormat Interface)
	 */
	static public boolean matchWith (Object referent) {
		// The exporter is offered only when the referent model is a BeltevoModel.
		return referent instanceof BeltevoModel;
	}

	/**
	 * Export the selected parcel, its lines and its trees into three shapefiles.
	 */
	private void execute (String fileName) throws Exception {
		// This lookup sits outside the try block, so a failure here propagates unwrapped instead
		// of as a UserFriendlyException.
		BeltevoParcel parcel = ParcelFilter.getParcel (scene, parcelKey);
		try {
			
			
			// Get the absolute path without the extension .shp if we have it
			File shpFile = new File(fileName);
			// Strips the extension so that suffixes can be appended to the base name:
			// "/data/out.shp" becomes "/data/out", which gives "/data/out_Parcel.shp",
			// "/data/out_Lines.shp" and "/data/out_Trees.shp". The check is case sensitive, and a
			// name without ".shp" is used exactly as passed.
			String path = shpFile.getAbsolutePath();
			if (path.endsWith(".shp")) {
				path = path.substring(0, path.length()-4);
				fileName = path;
			}
			
			// Create a reader for the WKT shapes
			GeometryFactory geometryFactory = JTSFactoryFinder.getGeometryFactory( null );
	        // JTSFactoryFinder with null hints returns the default geometry factory, and one
	        // reader serves the parcel, the lines and the trees.
	        WKTReader reader = new WKTReader( geometryFactory );
	        
	        // Export Parcels
	
	        SimpleFeatureType PARCEL_TYPE = createParcelFeatureType();	        
	        List<SimpleFeature> parcelFeatures = new ArrayList<SimpleFeature>();
	        SimpleFeatureBuilder featureBuilder = new SimpleFeatureBuilder(PARCEL_TYPE);
	        
	        // Write parcels
	        
	        	Polygon polygon = (Polygon) reader.read(parcel.getWKTShape(scene.getExportShifter()));
	            // Values are added in attribute order (geometry, Id, Name), which has to match
	            // createParcelFeatureType.
	            featureBuilder.add(polygon);
	            featureBuilder.add(parcel.getId());
	            featureBuilder.add(parcel.getName());
	            
	            // A null ID lets GeoTools generate the feature ID, and building the feature resets
	            // the builder.
	            SimpleFeature feature = featureBuilder.buildFeature(null);
	            parcelFeatures.add(feature);
	        
	        SimpleFeatureCollection parcelSimpleCollection = DataUtilities.collection(parcelFeatures);
	        
	        // Each file is written as soon as its features are ready, so a failure on the lines or
	        // trees leaves the parcel file already on disk.
	        writeShapeFile(fileName+"_Parcel.shp", parcelSimpleCollection);
	        
	        // Export Lines
	        
	        SimpleFeatureType LINE_TYPE = createLineFeatureType();
	        List<SimpleFeature> lineFeatures = new ArrayList<SimpleFeature>();
	        SimpleFeatureBuilder lineFeatureBuilder = new SimpleFeatureBuilder(LINE_TYPE);
	        
	        // Write Lines
	        
	        for (BeltevoLine line : parcel.getAllLines()) {
	        	LineString lineString = (LineString) reader.read(line.getWKTShape(scene.getExportShifter()));
	        	lineFeatureBuilder.add(lineString);
	        	lineFeatureBuilder.add(line.getId());
	        	lineFeatureBuilder.add(line.getLabel());
	        	// Inner lines are tagged "Internal" and every other line "Border" in the
	        	// InternalOrBorder field.
	        	lineFeatureBuilder.add(line.isInnerLine() ? "Internal" : "Border");
	        	// buildFeature resets the builder, so each pass through the loop starts a fresh
	        	// feature.
	        	SimpleFeature lineFeature = lineFeatureBuilder.buildFeature(null);
	        	lineFeatures.add(lineFeature);
	        }
	        
	        SimpleFeatureCollection lineSimpleCollection = DataUtilities.collection(lineFeatures);
	        
	        writeShapeFile(fileName+"_Lines.shp", lineSimpleCollection);
	        
	        // Export Trees
	        
	        SimpleFeatureType TREE_TYPE = createTreeFeatureType();
	        List<SimpleFeature> treeFeatures = new ArrayList<SimpleFeature>();
	        SimpleFeatureBuilder treeFeatureBuilder = new SimpleFeatureBuilder(TREE_TYPE);
	        
	        // Write trees
	        for (BeltevoLine line : parcel.getAllLines()) {
	        	for (BeltevoTree tree : line.getTrees()) {
	        		Point point = (Point) reader.read(tree.getWKTShape(scene.getExportShifter()));

		        	// The order (point, Id, PositionLabel, latin name, french name, variety,
		        	// variety type) has to match createTreeFeatureType.
		        	treeFeatureBuilder.add(point);
		        	treeFeatureBuilder.add(tree.getId());
		        	treeFeatureBuilder.add(tree.getUserPosition().getLabel());
		        	treeFeatureBuilder.add(tree.getSpecies().getLatinName());
		        	treeFeatureBuilder.add(tree.getSpecies().getFrenchName());
		        	treeFeatureBuilder.add(tree.getSpecies().getVariety());
		        	treeFeatureBuilder.add(tree.getSpecies().getVarietyType());
		        	SimpleFeature treeFeature = treeFeatureBuilder.buildFeature(null);
		        	treeFeatures.add(treeFeature);
	        	}	        	
	        }
	        
	        SimpleFeatureCollection treeSimpleCollection = DataUtilities.collection(treeFeatures);
	        
	        writeShapeFile(fileName+"_Trees.shp", treeSimpleCollection);
	        
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoShpExporter.execute ()",
					"Could not execute the exporter", e);
			// Wraps every failure, including the UserFriendlyException thrown by writeShapeFile,
			// in a new UserFriendlyException with the translated message.
			throw new UserFriendlyException(
					"Error in BeltevoShpExporter.execute ()",
					Translator.swap ("BeltevoShpExporter.errorDuringBeltevoShpExporter"), e);
		}
	}
	
	/**
	 * Gets the data, creates the shapefile 
	 */
	private void writeShapeFile(String fileName, SimpleFeatureCollection featureCollection) throws Exception{
		ShapefileDataStore dataStore = null;
		try {
			SimpleFeatureType featureType = featureCollection.getSchema();
			File shpFile = new File(fileName);
			
			ShapefileDataStoreFactory dataStoreFactory = new ShapefileDataStoreFactory();
            
		    Map<String, Serializable> params = new HashMap<String, Serializable>();
		    // The URL points the store at the target .shp file, from which the shapefile store
		    // derives its companion files; the second entry asks the store to create a spatial
		    // index.
		    params.put("url", shpFile.toURI().toURL());
		    params.put("create spatial index", Boolean.TRUE);
		    
		    dataStore = (ShapefileDataStore)
		    dataStoreFactory.createNewDataStore(params);
		    // createSchema writes the file layout for the feature type, and it has to run before
		    // getFeatureSource looks that type up by name.
		    dataStore.createSchema(featureType);

		    /*
		     * Write the features to the shapefile
		     */
		    Transaction transaction = new DefaultTransaction("create");

            SimpleFeatureSource featureSource = dataStore.getFeatureSource( featureType.getTypeName() );

            // Only a writable source is a SimpleFeatureStore; any other source writes nothing and
            // only prints a message, without throwing.
            if( featureSource instanceof SimpleFeatureStore ){
            	SimpleFeatureStore featureStore = (SimpleFeatureStore) featureSource;
            	featureStore.setTransaction(transaction);
                try {
                    featureStore.addFeatures(featureCollection);
                    transaction.commit();
                } catch (Exception problem) {
                    problem.printStackTrace();
                    // A failed add is rolled back and rethrown, and the outer catch then logs it
                    // and wraps it.
                    transaction.rollback();
                    throw problem;
                }
                finally{
                    // The transaction is closed whether the commit succeeded or failed.
                    transaction.close();
                }

                System.out.println("BeltevoShpExport: successfully wrote shape file: "+shpFile);
            }else{
                System.out.println("BeltevoShpExport: "+featureType+" does not support read/write access");
            }
		} catch (Exception e) {
			Log.println(Log.ERROR, "BeltevoShpExporter.writeShapeFile ()",
					"Could not write the shapeFile: "+fileName, e);
			throw new UserFriendlyException(
					"Error in BeltevoShpExporter.writeShapeFile ()",
					Translator.swap ("BeltevoShpExporter.errorDuringBeltevoShpExporter")+" : "+fileName, e);
		} finally {
			// Releases the files of the data store, on success and on failure
			if (dataStore != null) dataStore.dispose();
		}
	}
	
	/**
	   * Builds the feature type of the trees
	   *
	   * @return new FeatureType
	   */
	  private static SimpleFeatureType createTreeFeatureType() {

	      SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
	      builder.setName("Tree");
	      // "the_geom" names the geometry attribute, which is the usual convention for shapefiles.
	      builder.add("the_geom", Point.class);
	      builder.add("Id", Integer.class);
	      builder.length(15).add("PositionLabel", String.class); // <- 15 chars width for name field
	      // length(15) sets a 15-character DBF field width for each of the string attributes.
	      builder.length(15).add("SpeciesLatinName", String.class);
	      builder.length(15).add("SpeciesFrenchName", String.class);
	      builder.length(15).add("SpeciesVariety", String.class);
	      builder.length(15).add("SpeciesVarietyType", String.class);

	      return builder.buildFeatureType();
	  }
	  
	  /**
	   * Builds the feature type of the lines
	   *
	   * @return new FeatureType
	   */
	  private static SimpleFeatureType createLineFeatureType() {

	      SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
	      builder.setName("Line");
	      // Each line feature carries a LineString geometry, an integer Id and two 15-character
	      // text fields.
	      builder.add("the_geom", LineString.class);
	      builder.add("Id", Integer.class);
	      builder.length(15).add("Label", String.class); // <- 15 chars width for name field
	      builder.length(15).add("InternalOrBorder", String.class);

	      return builder.buildFeatureType();
	  }
	  
	  /**
	   * Builds the feature type of the parcel
	   *
	   * @return new FeatureType
	   */
	  private static SimpleFeatureType createParcelFeatureType() {

	      SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
	      builder.setName("Parcel");
	      // Each parcel feature carries a Polygon geometry, an integer Id and a 15-character Name.
	      builder.add("the_geom", Polygon.class);
	      builder.add("Id", Integer.class);
	      builder.length(15).add("Name", String.class); // <- 15 chars width for name field

	      return builder.buildFeatureType();
	  }

	/**
	 * (OFormat Interface)
	 */
	public void save (String fileName) throws Exception {
		System.out.println ("BeltevoShpExporter.save ()...");
		// The file name serves as the base for the three output files, and the parcel comes from
		// the key chosen in initExport.
		execute(fileName);
		System.out.println ("BeltevoShpExporter.save () done");
	}

	/**
	 * (OFormat Interface)
	 */
	public String getName() {
		return Translator.swap ("BeltevoShpExporter.name");
	}

	/**
	 * (OFormat Interface)
	 */
	public String getAuthor() {
		return "A. Dupont, B. Martin";
	}

	/**
	 * (OFormat Interface)
	 */
	public String getDescription() {
		return Translator.swap(
			"BeltevoShpExporter.description");
	}

	/**
	 * (OFormat Interface)
	 */
	public String getVersion() {
		return "1.0";
	}

	/**	For boot
	 */
	public void activate() {}

}
