/*
 * Abstract base for palettes that turn an object into a colour, with static helpers that map a
 * number from one range onto another, either linearly or on a logarithmic scale.
 */
package aidan.colour;

import java.awt.Color;

public abstract class Palette implements Cloneable {

	public Palette() {}
	
	public abstract Color[] getColours();
	public abstract Color getColour(Object o);
	public abstract int getNumColours();

	/**
	 * For example, map(5, 0, 10, 100, 200) gives 150; inputs outside istart..istop extrapolate,
	 * and equal istart and istop give NaN or infinity.
	 */
	public static final double map(double n, double istart, double istop, double ostart, double ostop){
		return ostart + (ostop - ostart) * ((n - istart) / (istop - istart));
	}
	
	/**
	 * Interpolates linearly between the logs of the output bounds, so LinearToLogMap(0.5, 0, 1, 1,
	 * 100) gives 10; a zero ostart becomes 1 because the log of zero is undefined.
	 */
	public static final double LinearToLogMap(double n, double istart, double istop, double ostart, double ostop){
		if(ostart == 0) { ostart = 1; }
		return Math.exp(map(n, istart, istop, Math.log(ostart), Math.log(ostop)));
	}
	
	public Object clone() throws CloneNotSupportedException{
		return super.clone();
	}
}
