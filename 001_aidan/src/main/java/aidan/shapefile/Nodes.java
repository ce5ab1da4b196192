/*
 * A multi-point geometry where each node is its own part, so the part count equals the node count.
 */
package aidan.shapefile;

import java.util.ArrayList;
import java.util.Iterator;

public class Nodes extends Geom {
	
	ArrayList<Node> nodes = new ArrayList<Node>();
	
	public void add(Node node){
		nodes.add(node);
	}
	
	public Geom generalise(double tolerance){
		return null;
	}
	
	public int getNumParts() {
		return nodes.size();
	}

	/**
	 * Returns one empty list, since points have no lines.
	 */
	public ArrayList<ArrayList<Line>> getPartsAsLines(){
		ArrayList<ArrayList<Line>> al = new ArrayList<ArrayList<Line>>();
		ArrayList<Line> al1 = new ArrayList<Line>();
		al.add(al1);
		return al;
	}
	
	/**
	 * For example, three nodes give three single-element lists in insertion order.
	 */
	public ArrayList<ArrayList<Node>> getPartsAsNodes()
	{
		ArrayList<ArrayList<Node>> al = new ArrayList<ArrayList<Node>>();
		Iterator<Node> it = nodes.iterator();
		while (it.hasNext())
		{
			ArrayList<Node> al1 = new ArrayList<Node>();
			al1.add(it.next());
			al.add(al1);
		}
		return al;
	}
}
