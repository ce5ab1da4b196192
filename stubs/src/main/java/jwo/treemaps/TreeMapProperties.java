/*
 * Stand-in for the jwo.treemaps treemap layout library, which no registry serves. Written from
 * this project's calls: only the members that the project uses.
 */
package jwo.treemaps;

import java.util.HashMap;

/** Named layout parameters: width, height, layout, align and borderN. */
public class TreeMapProperties {

	private final HashMap<String, String> parameters = new HashMap<String, String>();

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	String getParameter(String name, String defaultValue) {
		String value = parameters.get(name);
		return value == null ? defaultValue : value;
	}
}
