// Stand-in for com.cureos.numerics.Cobyla (jcobyla): hands the minimisation on to the served de.xypron.jcobyla.Cobyla.
package com.cureos.numerics;

public class Cobyla {

	/**
	 * Minimises calcfc from the start point x (x holds the optimum on return) under m constraints
	 * con >= 0, the trust region shrinking from rhobeg to rhoend, with at most maxfun evaluations.
	 */
	public static CobylaExitStatus FindMinimum (Calcfc calcfc, int n, int m, double[] x,
			double rhobeg, double rhoend, int iprint, int maxfun) {
		de.xypron.jcobyla.CobylaExitStatus status = de.xypron.jcobyla.Cobyla.findMinimum (
				calcfc::Compute, n, m, x, rhobeg, rhoend, iprint, maxfun);
		switch (status) {
		case NORMAL:
			return CobylaExitStatus.Normal;
		case MAX_ITERATIONS_REACHED:
			return CobylaExitStatus.MaxIterationsReached;
		default:
			return CobylaExitStatus.DivergingRoundingErrors;
		}
	}
}
