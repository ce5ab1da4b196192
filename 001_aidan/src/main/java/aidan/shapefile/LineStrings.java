/*
 * A multi-part line geometry where each LineString is one part. Each method passes the call to
 * every member in insertion order and collects the results.
 */
package aidan.shapefile;

import java.util.ArrayList;
import java.util.Iterator;

public class LineStrings extends Geom {
	
	ArrayList<LineString> lineStrings = new ArrayList<LineString>();
	
	public int getNumParts()
	{
		return lineStrings.size();
	}
	
	public void add(LineString lineString)
	{
		lineStrings.add(lineString);
	}
	
	public ArrayList<ArrayList<Node>> getPartsAsNodes()
	{
		ArrayList<ArrayList<Node>> al = new ArrayList<ArrayList<Node>>();
		Iterator<LineString> it = lineStrings.iterator();
		// A LineString always returns exactly one part, so get(0) takes that part; two members
		// give two node lists.
		while (it.hasNext())
			al.add(it.next().getPartsAsNodes().get(0));
		return al;
	}

	public ArrayList<ArrayList<Line>> getPartsAsLines(){
		ArrayList<ArrayList<Line>> al = new ArrayList<ArrayList<Line>>();
		Iterator<LineString> it = lineStrings.iterator();
		while (it.hasNext())
			al.add(it.next().getPartsAsLines().get(0));
		return al;
	}
	
	/**
	 * Closes each member, adding a line back to its first node where the ends differ.
	 */
	public void close(){
		Iterator<LineString> it = lineStrings.iterator();
		while (it.hasNext())
			it.next().close();
	}
	
	public Geom generalise(double tolerance){
		
		LineStrings newLineStrings = new LineStrings();
		
		Iterator<LineString> it = lineStrings.iterator();
		while (it.hasNext())
		{
			// The cast holds because LineString.generalise builds a new LineString; the original
			// members are left as they were.
			newLineStrings.add((LineString)it.next().generalise(tolerance));
		}
		
		return newLineStrings;
	}
}
