package beltevo.model.tree;

import beltevo.model.BeltevoModel;

import jeeb.lib.util.Translator;
import jeeb.lib.util.UserFriendlyException;

public class BeltevoTreeBunchFactory {
	public static BeltevoTreeBunchInterface getInstance( BeltevoModel model, String encodedString )
			throws Exception {
		
		// This is a prefix match. Any new type whose name starts with "BeltevoTreeBunch" must be
		// tested before this branch, or it is decoded as a plain bunch.
		if (encodedString.startsWith("BeltevoTreeBunch")) {
			return new BeltevoTreeBunch(model, encodedString);
		} else if (encodedString.startsWith("BeltevoPreExistingTreeBunchOpt1(")) {
			return new BeltevoPreExistingTreeBunchOpt1(model, encodedString);
		}
		else if (encodedString.startsWith("BeltevoPreExistingTreeBunchOpt2(")) {
			return new BeltevoPreExistingTreeBunchOpt2(model, encodedString);
		}
		
		// Any unknown prefix ends here. A null string fails earlier, at startsWith.
		throw new UserFriendlyException("BeltevoTreeBunchInterface, could not decode this TreeBunch: " +
				encodedString, Translator.swap("BeltevoTreeBunchFactory.couldNotDecodeThisTreeBunchEncodedString") + encodedString );
	}
}
