/*
 * Holds one attribute's values keyed by shape id in a HashMap, and tracks whether every value put
 * so far has been a Number. That flag decides how getValuesAsNumbers converts the values: numbers
 * pass through, with NaN turned into zero, and otherwise each value's string form is replaced by
 * its rank among the sorted distinct strings. clear resets the flag but remove does not.
 */
package aidan.processing.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PAAttribData implements Serializable {

	// ############################################################################
	// private variables
	// ############################################################################
	private HashMap<String,Object> attribs;
	/**
	 * Starts true and only put can make it false, so removing the one non-numeric entry leaves it
	 * false until clear.
	 */
	private boolean isNumeric=true;
	
	
	// ############################################################################
	// constructors
	// ############################################################################
	public PAAttribData() {
		attribs = new HashMap<String,Object>();
	}
	
	
	// ############################################################################
	// basic methods
	// ############################################################################
	public void put(String id, Object value) {
		attribs.put(id,value);
		// A null value is not an instance of Number, so putting null also marks the data as
		// non-numeric.
		if (!(value instanceof Number)) isNumeric=false;
	}
	
	public boolean isNumeric() {
		// An empty map reports not numeric even though the flag is still true.
		if (attribs.isEmpty()) return false;
		return isNumeric;
	}
	
	public Object get(String id) {
		return attribs.get(id);
	}
	
	public Set<String> keySet() {
		return attribs.keySet();
	}
	
	public boolean containsKey(String key) {
		return attribs.containsKey(key); 
	}

	/**
	 * Positions follow the values() iteration order of the HashMap, the same order
	 * getValuesAsStrings uses.
	 */
	public double[] getValuesAsNumbers() {
		double[] returnValues = new double[attribs.values().size()];
		if (!isNumeric) {
			// create a lookup table for all of the unique strings (so we can then convert them all to numbers)
			Set<String> set = new HashSet<String>();
			set.addAll(Arrays.asList(getValuesAsStrings()));
			ArrayList<String> al = new ArrayList<String>();
			al.addAll(set);
			// Example: the values "b", "a", "b" give the sorted list [a, b], so the result is 1,
			// 0, 1.
			Collections.sort(al);
			Iterator<Object> it = attribs.values().iterator();
			int c=0;
			while (it.hasNext()) {
				Object o = it.next();
				// A null entry is skipped and keeps the array default of 0, which is also the
				// index of "" if "" sorts first.
				if (o!=null) {
					String value = o.toString();
					// indexOf scans the list, so this loop costs values times distinct strings.
					returnValues[c] = al.indexOf(value);
				}
				c++;
			}
		} else {
			Iterator<Object> it = attribs.values().iterator();
			int c=0;
			while (it.hasNext()) {
				Object o = it.next();
				if (o instanceof Number) {
					double v = ((Number)o).doubleValue();
					if (!Double.isNaN(v)) returnValues[c] = ((Number)o).doubleValue();
					else returnValues[c] = 0;
				}
				else returnValues[c] = 0;
				c++;
			}
		}
		return returnValues;
	}
	
	public String[] getValuesAsStrings() {
		String[] returnValues = new String[attribs.values().size()];
		Iterator<Object> it = attribs.values().iterator();
		int c=0;
		while (it.hasNext()) {
			Object o = it.next();
			if (o!=null) returnValues[c] = o.toString();
			else returnValues[c] = "";
			c++;
		}
		return returnValues;
	}

	public Collection<String> getIds() {
		return attribs.keySet();
	}

	public void remove(String key) {
		attribs.remove(key);
	}
	
	public void clear() {
		attribs.clear();
		isNumeric=true;
	}
	
	public Set<Map.Entry<String, Object>> getEntrySet() {
		return attribs.entrySet();
	}
	
}
