package aidan.colour;

import java.awt.Color;

/**
 * Base of the palettes that colour continuous values over a range [min,max] with a scaling.
 */
public abstract class PaletteContinuous extends Palette {

	/** Linear, logarithmic, square, square root, exponential or cubic. */
	public enum Scaling { LIN, LOG, SQ, SQRT, EXP, CUB }

	protected Color[] colours;
	/** The data value at each colour boundary. */
	protected double[] values;
	protected double min;
	protected double max;
	protected Scaling scaling;

	public Color[] getColours() {
		return colours;
	}

	public int getNumColours() {
		return colours.length;
	}

	public void setMinMax(double min, double max) {
		this.min = min;
		this.max = max;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public void setScaling(Scaling scaling) {
		this.scaling = scaling;
	}
}
