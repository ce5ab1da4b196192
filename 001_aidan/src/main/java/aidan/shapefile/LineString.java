package aidan.shapefile;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sequence of segments. Node output takes the first fromNode and then every toNode, so each
 * segment must start where the previous one ended.
 */
public class LineString extends Geom 

{
	ArrayList<Line> lines = new ArrayList();
	
	public LineString()
	{
	}
	
	public void addLine(Line line)
	{
		lines.add(line);
	}
	
	/**
	 * Adds a line back to the first node if the last node does not already
	 * coincide with it.
	 */
	public void close()
	{
		// Compares coordinates exactly. There must be at least one line, or get(0) throws.
		if (lines.get(0).fromNode.getX() != lines.get(lines.size()-1).toNode.getX() ||
				lines.get(0).fromNode.getY() != lines.get(lines.size()-1).toNode.getY())
		{
			Line l = new Line(lines.get(lines.size()-1).toNode, lines.get(0).fromNode);
			addLine(l);
		}
	}

	public int getNumParts() {
		return 1;
	}

	public ArrayList<ArrayList<Node>> getPartsAsNodes(){
		ArrayList<ArrayList<Node>> al = new ArrayList<ArrayList<Node>>();
		ArrayList<Node> al1 = new ArrayList<Node>();
		// An empty string throws IndexOutOfBoundsException here.
		al1.add(lines.get(0).fromNode);
		Iterator<Line> it = lines.iterator();
		while (it.hasNext())
		{
			Line line = it.next();
			al1.add(line.toNode);
		}
		al.add(al1);
		return al;
	}
	
	public ArrayList<ArrayList<Line>> getPartsAsLines(){
		ArrayList<ArrayList<Line>> al = new ArrayList<ArrayList<Line>>();
		ArrayList<Line> al1 = new ArrayList<Line>();
		Iterator<Line> it = lines.iterator();
		while (it.hasNext())
		{
			al1.add(it.next());
		}
		al.add(al1);
		return al;
	}
	
	/**
	 * Keeps both endpoints, then repeatedly inserts the original node furthest from a kept
	 * segment, as long as it is beyond tolerance.
	 */
	public Geom generalise(double tolerance){
		
		ArrayList<Node> origNodes = getPartsAsNodes().get(0);
		
		ArrayList<Node> newNodes = new ArrayList<Node>();
		newNodes.add(origNodes.get(0));
		newNodes.add(origNodes.get(origNodes.size()-1));
		
		Node firstOfPair = null;
		Node lastOfPair = null;		
		Node currNode;
		
		/*
		 * For each pair in the new set of nodes, find the subset of original nodes
		 * between them; if the node furthest from the segment joining the pair is
		 * further than the given tolerance, insert it into the new set of nodes
		 * between the pair and start again.
		 */
		Iterator<Node> it = newNodes.iterator();
		while (it.hasNext())
		{
			lastOfPair = it.next();
			if (firstOfPair == null)
			{
				firstOfPair = lastOfPair;
				continue;
			}

			boolean foundFirstNode = false;
			boolean foundLastNode = false;
			
			// Now create list of original nodes between first and last of pair
			ArrayList<Node> subset = new ArrayList<Node>();
			subset.add(firstOfPair);
			
			Iterator<Node> it1 = origNodes.iterator();
			// Node does not override equals, so nodes are matched by identity. The scan stops at
			// the first occurrence of each node.
			while (it1.hasNext() && !foundLastNode)
			{
				currNode = it1.next();
				
				// Found first node
				if (!foundFirstNode && currNode.equals(firstOfPair))
				{
					foundFirstNode = true;
					continue;						
				}
				
				// Found last node
				if (foundFirstNode && !foundLastNode && currNode.equals(lastOfPair))
				{
					foundLastNode = true;
					continue;
				}
				
				// Add nodes between first and last of pair
				if (foundFirstNode && !foundLastNode)
					subset.add(currNode);
			} // end while
			subset.add(lastOfPair);
				
			// If the pair is not found in order within the original nodes, that pair is left
			// unsplit.
			if (foundFirstNode && foundLastNode)
			{	
				// Finding the best node to use for further generalisation
				Node nodeToInset = findFurthestPerpDistFromEndPointsWithinTol(subset,
						tolerance);

				// Insert new node between the pair and reset start and end of pair for next run through
				if (nodeToInset != null)
				{
					// Inserting right after firstOfPair places the node between the pair. The old
					// iterator would throw ConcurrentModificationException after this change, so
					// the scan restarts from the first pair.
					newNodes.add(newNodes.indexOf(firstOfPair)+1, nodeToInset);
					
					// Reset iterator to start again
					it = newNodes.iterator();
					firstOfPair = null;
					lastOfPair = null;
				}
			}
			// After a restart this is null, so the next node begins a new pair.
			firstOfPair = lastOfPair;
		} // end while
		
		// n kept nodes give n-1 lines.
		LineString newLineString = new LineString();
		firstOfPair = null;
		lastOfPair = null;
		it = newNodes.iterator();
		while (it.hasNext())
		{
			lastOfPair = it.next();
			if (firstOfPair != null)
			{
				Line l = new Line(firstOfPair, lastOfPair);
				newLineString.addLine(l);
			}
			firstOfPair = lastOfPair;
		} // end while
		
		return newLineString;
	}
	
	private Node findFurthestPerpDistFromEndPointsWithinTol(ArrayList<Node> seq, 
			double tol)
	{
		Line line = new Line(seq.get(0),seq.get(seq.size()-1));
		
		// Double.MIN_VALUE is the smallest positive double, not the most negative.
		double maxDistance = Double.MIN_VALUE;
		Node maxNode = null;
		
		Iterator<Node> it = seq.iterator();
		while (it.hasNext())
		{
			Node currNode = it.next();
			
			// Endpoints are skipped by identity. Any repeat of the same Node object inside the
			// sequence is skipped too.
			if(currNode.equals(seq.get(0)) || currNode.equals(seq.get(seq.size()-1)))
				continue;

	  		Point2D.Double p = new Point2D.Double();
	  		p.setLocation(currNode.getX(),currNode.getY());
	  		
	  		Line2D.Double l = new Line2D.Double();
	  		l.x1 = line.getFromNode().getX(); l.y1 = line.getFromNode().getY();
	  		l.x2 = line.getToNode().getX(); l.y2 = line.getToNode().getY();
	  				  		
	  		// Distance is to the segment, not the infinite line. A zero-length segment gives the
	  		// distance to its point.
	  		double currDistance = l.ptSegDist(p);
	  		
	  		// Must exceed tol strictly. Returns null when no node does, which stops splitting this
	  		// pair.
	  		if (currDistance > maxDistance && currDistance > tol)
	  		{
	  			maxDistance = currDistance;
	  			maxNode = currNode;	  			
	  		}
		}
		return maxNode;
	}
}
