// Stand-in for the platform's alvivia.util.extmethod.ExtLocator: locates the list helpers the ORM mapper calls.
package alvivia.util.extmethod;

public class ExtLocator {

	private static final ListExt listExt = new ListExt ();

	public static ListExt getListExt () {
		return listExt;
	}
}
