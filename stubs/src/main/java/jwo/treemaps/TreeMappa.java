/*
 * Stand-in for the jwo.treemaps treemap layout library, which no registry serves. Written from
 * this project's calls: only the members that the project uses.
 */
package jwo.treemaps;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays a tree of nodes out into nested rectangles, each node's share of its parent in proportion
 * to its size. Layouts: sliceAndDice (strips whose direction alternates by level, the first
 * stacked top to bottom when align is vertical) and orderedSquarified (rows in the children's
 * order). A level-N node's children are inset by borderN pixels.
 */
public class TreeMappa {

	private final TreeMapProperties properties;
	private TreeMapNode root;

	public TreeMappa(TreeMapProperties properties) {
		this.properties = properties;
	}

	public void setRoot(TreeMapNode root) {
		this.root = root;
	}

	public TreeMapNode getRoot() {
		return root;
	}

	public void buildTreeMap() {
		clear(root);
		double width = Double.parseDouble(properties.getParameter("width", "400"));
		double height = Double.parseDouble(properties.getParameter("height", "400"));
		if (root.getSize() > 0)
			layout(root, new Rectangle2D.Double(0, 0, width, height),
					properties.getParameter("align", "horizontal").equals("vertical"));
	}

	private void clear(TreeMapNode node) {
		node.rectangle = null;
		for (TreeMapNode child : node.children)
			clear(child);
	}

	private void layout(TreeMapNode node, Rectangle2D rect, boolean vertical) {
		node.rectangle = rect;
		double border = Double.parseDouble(properties.getParameter("border" + node.getLevel(), "0"));
		Rectangle2D inner = new Rectangle2D.Double(rect.getX() + border, rect.getY() + border,
				Math.max(0, rect.getWidth() - 2 * border), Math.max(0, rect.getHeight() - 2 * border));
		List<TreeMapNode> placed = new ArrayList<TreeMapNode>();
		double total = 0;
		for (TreeMapNode child : node.children) {
			if (child.getSize() > 0) {
				placed.add(child);
				total += child.getSize();
			}
		}
		if (placed.isEmpty())
			return;
		if (properties.getParameter("layout", "sliceAndDice").equals("orderedSquarified"))
			squarify(placed, total, inner);
		else
			slice(placed, total, inner, vertical);
	}

	/** Cuts the rectangle into strips, top to bottom when vertical, else left to right. */
	private void slice(List<TreeMapNode> nodes, double total, Rectangle2D rect, boolean vertical) {
		double offset = 0;
		for (TreeMapNode node : nodes) {
			double share = node.getSize() / total;
			Rectangle2D r;
			if (vertical)
				r = new Rectangle2D.Double(rect.getX(), rect.getY() + offset, rect.getWidth(), rect.getHeight() * share);
			else
				r = new Rectangle2D.Double(rect.getX() + offset, rect.getY(), rect.getWidth() * share, rect.getHeight());
			offset += vertical ? r.getHeight() : r.getWidth();
			layout(node, r, !vertical);
		}
	}

	/**
	 * Fills rows along the shorter side of the space left, in the nodes' order, closing a row when
	 * one more node would make its worst aspect ratio worse.
	 */
	private void squarify(List<TreeMapNode> nodes, double total, Rectangle2D rect) {
		double scale = rect.getWidth() * rect.getHeight() / total;
		double x = rect.getX(), y = rect.getY(), w = rect.getWidth(), h = rect.getHeight();
		int start = 0;
		while (start < nodes.size()) {
			boolean alongWidth = w >= h;
			double side = alongWidth ? h : w;
			int end = start + 1;
			double rowArea = nodes.get(start).getSize() * scale;
			double worst = worstRatio(nodes, start, end, rowArea, side, scale);
			while (end < nodes.size()) {
				double nextArea = rowArea + nodes.get(end).getSize() * scale;
				double nextWorst = worstRatio(nodes, start, end + 1, nextArea, side, scale);
				if (nextWorst > worst)
					break;
				rowArea = nextArea;
				worst = nextWorst;
				end++;
			}
			double thickness = side > 0 ? rowArea / side : 0;
			double offset = 0;
			for (int i = start; i < end; i++) {
				double length = thickness > 0 ? nodes.get(i).getSize() * scale / thickness : 0;
				Rectangle2D r = alongWidth
						? new Rectangle2D.Double(x, y + offset, thickness, length)
						: new Rectangle2D.Double(x + offset, y, length, thickness);
				offset += length;
				layout(nodes.get(i), r, false);
			}
			if (alongWidth) {
				x += thickness;
				w = Math.max(0, w - thickness);
			} else {
				y += thickness;
				h = Math.max(0, h - thickness);
			}
			start = end;
		}
	}

	private double worstRatio(List<TreeMapNode> nodes, int start, int end, double rowArea, double side, double scale) {
		double thickness = rowArea / side;
		double worst = 0;
		for (int i = start; i < end; i++) {
			double length = nodes.get(i).getSize() * scale / thickness;
			worst = Math.max(worst, Math.max(length / thickness, thickness / length));
		}
		return worst;
	}
}
