// Stand-in for the host platform's list-of-categories data format, read by a bar-graph renderer
// (a small working replacement, called members only).
package alvivia.extension.dataextractor.format;

import alvivia.extension.dataextractor.Categories;

import java.util.List;

public interface DFListOfCategories {

	List<Categories> getListOfCategories ();
	/** The x and y axis names. */
	List<String> getAxesNames ();

}
