/*
 * Stand-in for the jwo.treemaps treemap layout library, which no registry serves. Written from
 * this project's calls: only the members that the project uses.
 */
package jwo.treemaps;

public class TreeMappa2 extends TreeMappa {

	public TreeMappa2(TreeMapProperties properties) {
		super(properties);
	}
}
