/*
 * Stand-in for the jwo.treemaps treemap layout library, which no registry serves. Written from
 * this project's calls: only the members that the project uses.
 */
package jwo.treemaps;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A node of a treemap hierarchy. Its size is its sizeValue, or when that is null the sum of its
 * children's sizes (1 for a leaf).
 */
public class TreeMapNode implements Iterable<TreeMapNode> {

	private String label;
	private final double order;
	private final Float sizeValue;
	private TreeMapNode parent;
	final List<TreeMapNode> children = new ArrayList<TreeMapNode>();
	Rectangle2D rectangle;

	public TreeMapNode(String label, double order, Float sizeValue, Float colourValue) {
		this.label = label;
		this.order = order;
		this.sizeValue = sizeValue;
	}

	public TreeMapNode(String label, double order, Float sizeValue, Float colourValue, Point2D location) {
		this(label, order, sizeValue, colourValue);
	}

	public void add(TreeMapNode child) {
		child.parent = this;
		children.add(child);
	}

	public TreeMapNode getParent() {
		return parent;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** The root is level 0, its children level 1, and so on. */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	/** The number of levels below this node (0 for a leaf). */
	public int getMaxDepth() {
		int depth = 0;
		for (TreeMapNode child : children)
			depth = Math.max(depth, child.getMaxDepth() + 1);
		return depth;
	}

	/** Every descendant, parents before their children; not this node itself. */
	public Iterator<TreeMapNode> iterator() {
		List<TreeMapNode> descendants = new ArrayList<TreeMapNode>();
		collectDescendants(descendants);
		return descendants.iterator();
	}

	private void collectDescendants(List<TreeMapNode> descendants) {
		for (TreeMapNode child : children) {
			descendants.add(child);
			child.collectDescendants(descendants);
		}
	}

	/** The first node in this subtree with the given label, or null. */
	public TreeMapNode findNode(String label) {
		if (label.equals(this.label))
			return this;
		for (TreeMapNode child : children) {
			TreeMapNode found = child.findNode(label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Orders the children of every node by their order value. */
	public void sortDescendants() {
		sortDescendants(new Comparator<TreeMapNode>() {
			public int compare(TreeMapNode o1, TreeMapNode o2) {
				return Double.compare(o1.order, o2.order);
			}
		});
	}

	public void sortDescendants(Comparator<TreeMapNode> comparator) {
		children.sort(comparator);
		for (TreeMapNode child : children)
			child.sortDescendants(comparator);
	}

	/** The rectangle of the last layout; null before one and for a node that got no room. */
	public Rectangle2D getRectangle() {
		return rectangle;
	}

	double getSize() {
		if (sizeValue != null)
			return sizeValue;
		if (children.isEmpty())
			return 1;
		double sum = 0;
		for (TreeMapNode child : children)
			sum += child.getSize();
		return sum;
	}
}
