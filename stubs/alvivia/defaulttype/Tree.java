// Stand-in for the host platform's tree: an identified tree of a scene with its age, size and
// position (a small working replacement, called members only).
package alvivia.defaulttype;

import java.io.Serializable;

public class Tree implements Cloneable, Serializable {

	protected int id;
	protected int age;
	protected double height;	// m
	protected double dbh;	// cm
	protected double x;
	protected double y;
	protected double z;
	private TreeList scene;

	public Tree (int id, TreeList scene, int age, double height, double dbh, double x, double y, double z) {
		this.id = id;
		this.scene = scene;
		this.age = age;
		this.height = height;
		this.dbh = dbh;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public int getId () {return id;}
	public int getAge () {return age;}
	public double getHeight () {return height;}
	public double getDbh () {return dbh;}
	public double getX () {return x;}
	public double getY () {return y;}

	public void setScene (TreeList scene) {this.scene = scene;}

	/**
	 * A shallow copy, still pointing to the same scene.
	 */
	public Tree clone () {
		try {
			return (Tree) super.clone ();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException (e);	// Cannot happen: Tree is Cloneable
		}
	}

	public String toString () {
		return "Tree_" + id;
	}

}
