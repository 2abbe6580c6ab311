package alvivia.lib.regeneration.sapling;

/**
 * A sapling of the regeneration layer. Species give its yearly height and diameter increments.
 */
public abstract class RGSapling {

	protected int id;
	protected String speciesName;
	protected int age;
	protected double dbh_mm;
	protected double height_cm;
	protected double x;
	protected double y;

	public RGSapling(int id, String speciesName, int age, double dbh_mm, double height_cm, double x, double y) {
		this.id = id;
		this.speciesName = speciesName;
		this.age = age;
		this.dbh_mm = dbh_mm;
		this.height_cm = height_cm;
		this.x = x;
		this.y = y;
	}

	/**
	 * Returns next period value of sapling height growth (in cm).
	 */
	protected abstract double getHeightIncrement_cm(double refHeight_cm, double Granier_WSI_y, double transmittance_0_1);

	/**
	 * Returns next period value of sapling diameter growth (in mm).
	 */
	protected abstract double getDbhIncrement_mm(double refDbh_mm, double Granier_WSI_y, double transmittance_0_1);

	/**
	 * Grows the sapling one year: both increments are computed from the height and dbh before
	 * growth, with the year's Granier water stress index and the transmittance in [0,1].
	 */
	public void grow(double Granier_WSI_y, double transmittance_0_1) {
		double heightIncrement_cm = getHeightIncrement_cm(height_cm, Granier_WSI_y, transmittance_0_1);
		double dbhIncrement_mm = getDbhIncrement_mm(dbh_mm, Granier_WSI_y, transmittance_0_1);
		height_cm += heightIncrement_cm;
		dbh_mm += dbhIncrement_mm;
		age++;
	}

	public int getAge() {
		return age;
	}

	public double getDbh_mm() {
		return dbh_mm;
	}

	public double getHeight_cm() {
		return height_cm;
	}

}
