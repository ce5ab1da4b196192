/*
 * Common shape contract: count parts, list each part's nodes or lines, and simplify by a
 * tolerance.
 */
package aidan.shapefile;

import java.util.ArrayList;

public abstract class Geom

{
	public abstract int getNumParts();
	public abstract ArrayList<ArrayList<Node>> getPartsAsNodes();
	public abstract ArrayList<ArrayList<Line>> getPartsAsLines();
	public abstract Geom generalise(double tolerance);
}
