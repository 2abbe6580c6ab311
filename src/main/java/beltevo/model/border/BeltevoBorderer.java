package beltevo.model.border;

import beltevo.model.BeltevoParcel;
import beltevo.model.dresser.BeltevoDresser;

/**
 * A dresser building border lines on the edges of the parcel polygon, with their positions,
 * trees and strips. Borderers run last in a parcel scenario.
 */
public abstract class BeltevoBorderer extends BeltevoDresser {

	public abstract void execute (BeltevoParcel parcel) throws Exception;

}
