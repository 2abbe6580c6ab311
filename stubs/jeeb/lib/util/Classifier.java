// Stand-in for the jeeb utility library (a short working replacement): histogram of values into classes.
package jeeb.lib.util;

import java.util.Collection;
import java.util.Locale;

/**
 * Counts objects into classes of width classWidth starting at minThreshold: class i holds the
 * values in [minThreshold + i * classWidth, minThreshold + (i + 1) * classWidth). Values below
 * minThreshold are not counted. There are as many classes as needed for the largest value.
 */
public class Classifier {

	private Collection<?> objects;
	private ClassifierCriterion criterion;
	private double minThreshold;
	private double classWidth;
	private int[] distribution = new int[0];

	public Classifier (Collection<?> objects, ClassifierCriterion criterion, double minThreshold, double classWidth) {
		this.objects = objects;
		this.criterion = criterion;
		this.minThreshold = minThreshold;
		this.classWidth = classWidth;
	}

	public void execute () {
		int[] classes = new int[objects.size ()];
		int k = 0;
		int n = 0;
		for (Object o : objects) {
			double v = criterion.getValue (o);
			if (!(v >= minThreshold)) continue;
			int i = (int) Math.floor ((v - minThreshold) / classWidth);
			classes[k++] = i;
			n = Math.max (n, i + 1);
		}
		distribution = new int[n];
		for (int j = 0; j < k; j++) {
			distribution[classes[j]]++;
		}
	}

	/** Number of classes (0 before execute or when no value was counted). */
	public int getN () {return distribution.length;}

	/** Count of objects per class. */
	public int[] getDistribution () {return distribution;}

	/** Lower bounds of the classes, with the given number of decimals. */
	public String[] getMinLabels (int decimals) {
		return getLabels (decimals, 0);
	}

	/** Upper bounds of the classes, with the given number of decimals. */
	public String[] getMaxLabels (int decimals) {
		return getLabels (decimals, 1);
	}

	private String[] getLabels (int decimals, int shift) {
		String[] labels = new String[distribution.length];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = String.format (Locale.US, "%." + decimals + "f", minThreshold + (i + shift) * classWidth);
		}
		return labels;
	}

}
