/*
 * Declares an empty class with no fields, constructors or methods.
 */
package beltevo.model.tree;

public class BeltevoPlanterFactory {

}
