// Stand-in for the host platform's list-of-xy-series data format, read by a curve renderer
// (a small working replacement, called members only).
package alvivia.extension.dataextractor.format;

import java.util.List;

import jeeb.lib.util.XYSeries;

public interface DFListOfXYSeries {

	List<XYSeries> getListOfXYSeries ();
	/** The x and y axis names. */
	List<String> getAxesNames ();

}
