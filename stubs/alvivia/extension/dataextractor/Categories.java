// Stand-in for the host platform's categories data: one named, coloured series of (label, value)
// entries for a bar graph (a small working replacement, called members only).
package alvivia.extension.dataextractor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Categories {

	private String name;
	private Color color;
	private List<String> labels;
	private List<Integer> values;

	public Categories (String name, Color color) {
		this.name = name;
		this.color = color;
		labels = new ArrayList<String> ();
		values = new ArrayList<Integer> ();
	}

	/** Entries keep their addition order. */
	public void addEntry (String label, int value) {
		labels.add (label);
		values.add (value);
	}

	public String getName () {return name;}
	/** The labels and values of the entries, same index for the same entry. */
	public List<String> getLabels () {return labels;}
	public List<Integer> getValues () {return values;}

}
