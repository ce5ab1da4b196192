/*
 * A two-node segment geometry that counts as one part.
 */
package aidan.shapefile;

import java.util.ArrayList;

public class Line extends Geom
{
	protected Node fromNode;
	protected Node toNode;

	public Line(Node fromNode, Node toNode)
	{
		this.fromNode = fromNode;
		this.toNode = toNode;
	}

	public Node getFromNode(){
		return fromNode;
	}
	public Node getToNode(){
		return toNode;
	}

	public int getNumParts() {
		return 1;
	}

	/**
	 * Yields a single part whose node list is [from, to], in that order.
	 */
	public ArrayList<ArrayList<Node>> getPartsAsNodes(){
		ArrayList<ArrayList<Node>> al = new ArrayList<ArrayList<Node>>();
		ArrayList<Node> al1 = new ArrayList<Node>();
		al1.add(fromNode);
		al1.add(toNode);
		al.add(al1);
		return al;
	}
	
	/**
	 * Yields one part that holds no lines.
	 */
	public ArrayList<ArrayList<Line>> getPartsAsLines(){
		ArrayList<ArrayList<Line>> al = new ArrayList<ArrayList<Line>>();
		ArrayList<Line> al1 = new ArrayList<Line>();
		al.add(al1);
		
		return al;
	}
	
	/**
	 * Prints a message and hands back this same object, so callers always get a usable Geom.
	 */
	public Geom generalise(double tolerance){
		System.out.println("Cannot generalise line - returning unchanged");
		return this;
	}
}
