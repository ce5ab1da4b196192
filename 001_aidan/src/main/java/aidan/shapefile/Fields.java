package aidan.shapefile;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Dbf field definitions, kept in insertion order. Names are compared ignoring case.
 */
public class Fields implements Serializable, Cloneable 

{
	public enum DbfFieldType {INT ,LONG ,DOUBLE ,STRING}

	private ArrayList<Field> fields = new ArrayList<Field>();

	/**
	 * Add the name, type and length (if relevant) of a field, unless a field
	 * of that name already exists.
	 * Add name truncated if necessary to a maximum of 10 characters.
	 * @param name String The name of the field.
	 * @param type DbfFieldType The type of field.
	 * @param asciiLen int The maximum ascii length for char fields.
	 */
	public void addField(String name, DbfFieldType type, int asciiLen){
		// If the name already exists, the call does nothing and the existing type and length are
		// kept.
		if (!containsField(name)){
			fields.add(new Field(name, type, asciiLen));
		}

	}

	/**
	 * Returns whether a field of a given name exists.
	 * @param name String The name of the field.
	 * @return boolean Whether a field of a given name exists.
	 */
	public boolean containsField(String name){
		if (getField(name) != null)
			return true;
		else
			return false;
	}

	/**
	 * Returns the Field of a given name.
	 * @param name String The name of the field.
	 * @return Field The Field of a given name if one exists, otherwise return null.
	 */
	private Field getField(String name){
		// Names are stored truncated to 10 characters, so a longer name is looked up the same way.
		if (name.length() > 10)
			name = name.substring(0,10);
		// Linear scan; the first match wins.
		Iterator<Field> it = fields.iterator();
		while (it.hasNext()){
			Field field = it.next();
			if (field.getName().equalsIgnoreCase(name))
				return field;
		}
		return null;
	}

	/**
	 * Returns the type of a field of a given name.
	 * @param name String The name of the field.
	 * @return DbfFieldType The type of a field of a given name, or null if none exists.
	 */
	public DbfFieldType getFieldType(String name){
		Field field = getField(name);
		if (field != null)
			return field.getType();
		else
			return null;
	}

	/**
	 * Returns the maximum ascii length of a field of a given name;
	 * return -1 if no such field exists.
	 * @param name String The name of the field.
	 * @return int The maximum ascii length of a field of a given name.
	 */
	public int getFieldAcsiiLen(String name){
		// -1 means no such field, as distinct from any real length.
		Field field = getField(name);
		if (field != null)
			return field.getAsciiLen();
		else
			return -1;
	}

	/**
	 * Returns a collection of the field names.
	 * @return Collection A collection of the field names.
	 */
	public Collection<String> fieldNames(){
		ArrayList<String> v = new ArrayList<String>();
		Iterator<Field> it = fields.iterator();
		while (it.hasNext())
			v.add(it.next().getName());
		return v;
	}

	/**
	 * Returns the number of fields.
	 * @return int The number of fields.
	 */
	public int size(){
		return fields.size();
	}
	
	/**
	 * A private class to represent a field of a dbf file.
	 */
	private class Field implements Serializable {

		private String name;
		private DbfFieldType type;
		private int asciiLen;

		/**
		 * Constructs a field with the given name, type and maximum length.
		 * Names longer than 10 characters are truncated.
		 * @param name String The name of the prospective field.
		 * @param type DbfFieldType The type of the prospective field.
		 * @param asciiLen int The maximum length of the field.
		 */
		public Field(String name, DbfFieldType type, int asciiLen){

			// Names over 10 characters keep their first 10, e.g. "population_2" becomes
			// "population".
			if (name.length() > 10)
				this.name = name.substring(0,10);
			else
				this.name = name;
			this.type = type;
			this.asciiLen = asciiLen;
		}

		/**
		 * Returns the name of a prospective field.
		 * @return String The name of the prospective field.
		 */
		public String getName(){
			return name;
		}

		/**
		 * Returns the type of a prospective field.
		 * @return DbfFieldType The type of a prospective field.
		 */
		public DbfFieldType getType(){
			return type;
		}

		/**
		 * Returns the maximum length of the field.
		 * @return int The maximum length of the field.
		 */
		public int getAsciiLen(){
			return asciiLen;
		}
		public byte getAsciiLenByte(){
			// The cast keeps the low 8 bits, so lengths above 127 come out negative, e.g. 200
			// becomes -56.
			return (byte)getAsciiLen();
		}
	}
}
