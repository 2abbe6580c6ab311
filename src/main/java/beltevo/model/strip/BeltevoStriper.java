package beltevo.model.strip;

import beltevo.model.BeltevoParcel;
import beltevo.model.BeltevoScene;
import beltevo.model.dresser.BeltevoDresser;
import beltevo.model.line.BeltevoLine;

import java.util.List;

/**
 * A dresser adding a vegetation strip along each matching line.
 */
public abstract class BeltevoStriper extends BeltevoDresser {

	public abstract void execute (BeltevoScene scene, BeltevoParcel parcel, List<BeltevoLine> lines) throws Exception;

}
