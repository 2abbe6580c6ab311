// Stand-in for com.cureos.numerics.Calcfc (jcobyla): the function COBYLA minimises, handed on to de.xypron.jcobyla.
package com.cureos.numerics;

/**
 * Returns the objective at x and fills con[0..m-1] with the constraints, feasible when >= 0.
 */
public interface Calcfc {
	double Compute (int n, int m, double[] x, double[] con);
}
