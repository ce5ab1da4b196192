/*
 * A single point geometry with fixed x and y; getZ always reports 0.
 */
package aidan.shapefile;

import java.util.ArrayList;

public class Node extends Geom 

{
	private double x;
	private double y;

	public Node(double x, double y) {
		this.x = x;
		this.y = y;
	}
	public double getX(){
		return x;
	}
	public double getY(){
		return y;
	}
	public double getZ(){
		return 0;
	}
	
	public int getNumParts() {
		return 1;
	}

	/**
	 * One part holding this same node object, not a copy.
	 */
	public ArrayList<ArrayList<Node>> getPartsAsNodes(){
		ArrayList<ArrayList<Node>> al = new ArrayList<ArrayList<Node>>();
		ArrayList<Node> al1 = new ArrayList<Node>();
		al1.add(this);
		al.add(al1);
		return al;
	}

	/**
	 * A point has no lines, so the one part returned is empty.
	 */
	public ArrayList<ArrayList<Line>> getPartsAsLines(){
		ArrayList<ArrayList<Line>> al = new ArrayList<ArrayList<Line>>();
		ArrayList<Line> al1 = new ArrayList<Line>();
		al.add(al1);
		return al;
	}
	
	public Geom generalise(double tolerance){
		System.out.println("Cannot generalise line - returning unchanged");
		return this;
	}
}
