/*
 * Minimises an objective with COBYLA under per-variable lower and upper bounds. It does this by
 * turning each bound into a constraint that the solver reads from the constraint array. The
 * caller's BoundedCobylaCalcfc only returns the objective value.
 */
package alvivia.lib.optimisation.cobyla;

import com.cureos.numerics.Calcfc;
import com.cureos.numerics.Cobyla;
import com.cureos.numerics.CobylaExitStatus;

public class BoundedCobyla {

  public static CobylaExitStatus findMinimum(final BoundedCobylaCalcfc boundedCobylaCalcfc, int n, int m, double[] x,
      final double[][] bounds, double rhobeg, double rhoend, int iprint, int maxfun) {
    final Calcfc calcfc = new Calcfc() {
      @Override
      public double Compute(int n, int m, double[] x, double[] con) {
        double lower = 0;
        double upper = 0;
        int conIndex = 0;
        // Row i of bounds is {lower, upper} for x[i]. Its two constraints go to slots 2i and 2i+1,
        // so m must be at least 2 * bounds.length. Each value is non-negative exactly when x[i]
        // lies inside its bound.
        for (int i = 0; i < bounds.length; i++) {
          lower = x[i] - bounds[i][0];
          upper = bounds[i][1] - x[i];
          conIndex = i * 2;
          // add constraints to vector con
          con[conIndex] = lower;
          con[conIndex + 1] = upper;
        }
        return boundedCobylaCalcfc.compute(n, m, x);
      }
    };
    return Cobyla.FindMinimum(calcfc, n, m, x, rhobeg, rhoend, iprint, maxfun);
  }
}
