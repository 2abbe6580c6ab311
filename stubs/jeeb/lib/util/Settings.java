// Stand-in for the jeeb utility library (a short working replacement): user settings kept between runs.
package jeeb.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Properties stored in ~/.beltevo/settings.properties (user.home at first use), read at first use
 * and written back at each change.
 */
public class Settings {

	private static Properties properties;

	private static File getFile () {
		return new File (System.getProperty ("user.home"), ".beltevo" + File.separator + "settings.properties");
	}

	private static Properties getProperties () {
		if (properties == null) {
			properties = new Properties ();
			File f = getFile ();
			if (f.isFile ()) {
				try (InputStream in = new FileInputStream (f)) {
					properties.load (in);
				} catch (Exception e) {
					Log.println (Log.WARNING, "Settings.getProperties ()", "could not read " + f, e);
				}
			}
		}
		return properties;
	}

	/** The stored value, or defaultValue if none. */
	public static String getProperty (String key, String defaultValue) {
		return getProperties ().getProperty (key, defaultValue);
	}

	/** Stores the value and saves the settings file. */
	public static void setProperty (String key, String value) {
		getProperties ().setProperty (key, value);
		File f = getFile ();
		try {
			f.getParentFile ().mkdirs ();
			try (OutputStream out = new FileOutputStream (f)) {
				properties.store (out, "user settings");
			}
		} catch (Exception e) {
			Log.println (Log.WARNING, "Settings.setProperty ()", "could not write " + f, e);
		}
	}

}
