package aidan.shapefile;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * Attribute names are stored lowercased, so every lookup ignores case.
 */
public class AttribMap implements Serializable 

{
	private HashMap hashMap = new HashMap();

	/**
	 * Add an attribute.
	 * @param attribString String The attribute name.
	 * @param value String The attribute value.
	 * @return boolean Whether the name is already present.
	 */
	public boolean addAttrib(String attribString, String value){

		// A null String is stored as "", so getValueString returns "" for it rather than null.
		if (value == null)
			value = "";

		// put returns the previous value, so true means an existing value was replaced. A previous
		// value of null counts as absent.
		if (hashMap.put(attribString.toLowerCase(), value) == null)
			return false;
		else
			return true;
	}

	/**
	 * Add an attribute.
	 * @param attribString String The attribute name.
	 * @param value int The attribute value.
	 * @return boolean Whether the name is already present.
	 */
	public boolean addAttrib(String attribString, int value){

		if (hashMap.put(attribString.toLowerCase(), new Integer(value)) == null)
			return false;
		else
			return true;
	}

	/**
	 * Add an attribute.
	 * @param attribString String The attribute name.
	 * @param value long The attribute value.
	 * @return boolean Whether the name is already present.
	 */
	public boolean addAttrib(String attribString, long value){

		if (hashMap.put(attribString.toLowerCase(), new Long(value)) == null)
			return false;
		else
			return true;
	}

	/**
	 * Add an attribute.
	 * @param attribString String The attribute name.
	 * @param value double The attribute value.
	 * @return boolean Whether the name is already present.
	 */
	public boolean addAttrib(String attribString, double value){

		if (hashMap.put(attribString.toLowerCase(), new Double(value)) == null)
			return false;
		else
			return true;
	}

	/**
	 * Add an attribute.
	 * @param attribString String The attribute name.
	 * @param value Object The attribute value.
	 * @return boolean Whether the name is already present.
	 */
	public boolean addAttrib(String attribString, Object value){

		// Unlike the String overload, null is stored as given. isAttrib then reports the name as
		// present while getValue returns null.
		if (hashMap.put(attribString.toLowerCase(), value) == null)
			return false;
		else
			return true;
	}


	/**
	 * Check whether a string is an attribute in the map.
	 * @param attribString String The attribute name.
	 * @return boolean Whether the name is present.
	 */
	public boolean isAttrib(String attribString){
		if (hashMap.containsKey(attribString.toLowerCase()))
			return true;
		else
			return false;
	}

	/**
	 * Get the value of an attribute.
	 * @param attribString String The attribute name.
	 * @return Object The attribute value.
	 */
	public Object getValue(String attribString){
		// Returns null both for a missing name and for a stored null.
		Object returnValue = hashMap.get(attribString.toLowerCase());
		if (returnValue != null)
			return returnValue;
		else
			return null;
	}

	/**
	 * Get the value of an attribute expressed as a string.
	 * @param attribString String The attribute name.
	 * @return String The attribute value.
	 */
	public String getValueString(String attribString){

		Object returnValue = getValue(attribString.toLowerCase());

		if (returnValue != null)
			return returnValue.toString();
		else
			return null;
	}

	/**
	 * Get the value of an attribute expressed as a Number.
	 * @param attribString String The attribute name.
	 * @return Number The attribute value.
	 */
	public Number getValueNumber(String attribString){

		Object returnValue = getValue(attribString.toLowerCase());

		// Throws ClassCastException if the stored value is not a Number, such as a String.
		if (returnValue != null)
			return ((Number)returnValue);
		else
			return null;
	}

	/**
	 * Get the value of an attribute expressed as an int.
	 * @param attribString String The attribute name.
	 * @return int The attribute value.
	 */
	public int getValueInt(String attribString){

		Object returnValue = getValue(attribString.toLowerCase());

		// A missing name gives 0, the same as a stored zero. Fractions are truncated toward zero,
		// e.g. 2.9 gives 2.
		if (returnValue != null)
			return ((Number)returnValue).intValue();
		else
			return 0;
	}

	/**
	 * Get the value of an attribute expressed as a double.
	 * @param attribString String The attribute name.
	 * @return double The attribute value.
	 */
	public double getValueDouble(String attribString){

		Object returnValue = getValue(attribString.toLowerCase());

		if (returnValue != null)
			return ((Number)returnValue).doubleValue();
		else
			return 0;
	}

	/**
	 * Check whether the value of an attribute is a String.
	 * @param attribString String The attribute name.
	 * @return boolean Whether the value of the attribute is a String.
	 */
	public boolean isTypeString(String attribString){
		Object returnValue = getValue(attribString.toLowerCase());

		if (returnValue != null && returnValue instanceof String)
			return true;
		else
			return false;
	}

	/**
	 * Check whether the value of an attribute is a number.
	 * @param attribString String The attribute name.
	 * @return boolean Whether the value of the attribute is a number.
	 */
	public boolean isTypeNumber(String attribString){
		// Anything that is not a String counts as a number, including a missing name.
		if (!isTypeString(attribString.toLowerCase()))
			return true;
		else
			return false;
	}

	/**
	 * Returns the number of attributes.
	 * @return int The number of attributes.
	 */
	public int size(){
		return hashMap.size();
	}

	/**
	 * Returns whether the value of an attribute is as given.
	 * @param value Object The attribute value.
	 * @return boolean Whether value the value of an attribute is as given.
	 */
	public boolean containsValue(Object value)
	{
		// Uses equals, so Integer 1 and Long 1 do not match.
		return hashMap.containsValue(value);
	}
	
	/**
	 * Returns the map as a String.
	 * @return String The map as a String.
	 */
	public String toString(){
		return hashMap.toString();
	}

	/**
	 * Deletes all attributes.
	 */
	public void clear(){
		hashMap.clear();
	}

	/**
	 * Returns a Set view of the keys contained in this map.
	 * @return Set A Set view of the keys contained in this map.
	 */
	public Set keySet(){
		// Contains the lowercased names. The set is a live view backed by the map.
		return hashMap.keySet();
	}
}
