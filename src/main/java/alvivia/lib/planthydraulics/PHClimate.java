/*
 * Holds the mutable climate inputs vpd, temp and rg that the cells read through their shared
 * climate object, and derives a relative surface tension from temp for the apoplasm's cavitation
 * step.
 */
package alvivia.lib.planthydraulics;

public class PHClimate {

	private double vpd;
	private double temp;
	private double rg;
	
	public PHClimate(double vpd, double temp, double rg) {
		super();
		this.vpd = vpd;
		this.temp = temp;
		this.rg = rg;
	}

	public double getVpd() {
		return vpd;
	}

	public void setVpd(double vpd) {
		this.vpd = vpd;
	}

	public double getTemp() {
		return temp;
	}

	public void setTemp(double temp) {
		this.temp = temp;
	}

	public double getRg() {
		return rg;
	}

	public void setRg(double rg) {
		this.rg = rg;
	}
	
	// to refine..
	public double getSurfaceTension() {
		// Quadratic in temp divided by its own value at 20, so temp = 20 gives 72.74555 / 72.7455,
		// about 1.0, and warmer temps give values below 1.
		double surfaceTension = ( 75.6986 - 0.000264569 * temp * temp - 0.142361 * temp ) / 72.7455;
		// normalized by surface tension at 20 degC
		return surfaceTension;
	}
	
}
