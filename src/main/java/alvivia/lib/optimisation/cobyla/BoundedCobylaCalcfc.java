/*
 * Callback that returns the objective value at x and never sees constraints.
 */
package alvivia.lib.optimisation.cobyla;

public interface BoundedCobylaCalcfc {
  public double compute(int n, int m, double[] x);
}
