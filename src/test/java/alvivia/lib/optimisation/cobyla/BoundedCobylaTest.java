/*
 * Checks that BoundedCobyla.findMinimum keeps each variable inside its own [low, high] pair,
 * writes the solution back into the x array it is given, and returns the exit status.
 */
package alvivia.lib.optimisation.cobyla;

import static org.junit.jupiter.api.Assertions.*;

import com.cureos.numerics.CobylaExitStatus;

import org.junit.jupiter.api.Test;

class BoundedCobylaTest {

	@Test
	void theMinimumStaysInsideTheBounds() {
		double[] x = {1};
		// The free minimum of (v - 3)^2 is 3, outside [0, 2], so the best bounded value is the
		// upper bound 2.
		CobylaExitStatus status = BoundedCobyla.findMinimum((n, m, v) -> (v[0] - 3) * (v[0] - 3),
				1, 2, x, new double[][] {{0, 2}}, 0.5, 1e-7, 0, 1000);
		assertEquals(CobylaExitStatus.Normal, status);
		assertEquals(2, x[0], 1e-6);
	}

	@Test
	void eachVariableHasItsOwnBoundsAndAFreeMinimumIsReached() {
		// Minimum at (3, -1): x0 is free inside [0, 10], x1 is held at its lower bound 1
		double[] x = {5, 5};
		BoundedCobyla.findMinimum((n, m, v) -> (v[0] - 3) * (v[0] - 3) + (v[1] + 1) * (v[1] + 1),
				2, 4, x, new double[][] {{0, 10}, {1, 8}}, 1, 1e-7, 0, 1000);
		assertEquals(3, x[0], 1e-5);
		assertEquals(1, x[1], 1e-5);
	}

	@Test
	void tooFewEvaluationsAreReported() {
		double[] x = {1};
		// The same problem with a limit of 3 instead of 1000 stops before converging and reports
		// MaxIterationsReached.
		assertEquals(CobylaExitStatus.MaxIterationsReached, BoundedCobyla.findMinimum(
				(n, m, v) -> (v[0] - 3) * (v[0] - 3), 1, 2, x, new double[][] {{0, 2}}, 0.5, 1e-7, 0, 3));
	}
}
