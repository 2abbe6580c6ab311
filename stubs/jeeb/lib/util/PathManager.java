// Stand-in for the jeeb utility library (a short working replacement): the folders of the application.
package jeeb.lib.util;

import java.io.File;

/**
 * Paths of the application folders.
 */
public class PathManager {

	/**
	 * The folder named name (e.g. "data"): the system property beltevo.dir.&lt;name&gt; if set,
	 * else &lt;working dir&gt;/&lt;name&gt;.
	 */
	public static String getDir (String name) {
		String dir = System.getProperty ("beltevo.dir." + name);
		if (dir != null) return dir;
		return System.getProperty ("user.dir") + File.separator + name;
	}

}
