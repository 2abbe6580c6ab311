// Stand-in for com.cureos.numerics.CobylaExitStatus (jcobyla): mirrors de.xypron.jcobyla.CobylaExitStatus.
package com.cureos.numerics;

public enum CobylaExitStatus {
	Normal, MaxIterationsReached, DivergingRoundingErrors
}
