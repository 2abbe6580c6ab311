// Stand-in for the jeeb utility library (a short working replacement): the value a Classifier classifies.
package jeeb.lib.util;

/**
 * Gives the numeric value of an object for a Classifier.
 */
public interface ClassifierCriterion {

	public double getValue (Object o);

}
