/*
 * Holds a changeable map from string values to colours. Looking up any value that has no mapping,
 * including null, returns a new grey of 120,120,120.
 */
package aidan.colour;

import java.awt.Color;
import java.util.HashMap;

public class ColourSchemeNominalWithMapping implements ColourScheme {

	private HashMap<String,Color> colours = new HashMap<String,Color>();
	
	/**
	 * Giving a value that is already mapped replaces its colour.
	 */
	public void addColourMapping(String value, Color colour){
		colours.put(value, colour);
	}
	
	public void removeColourMapping(String value){
		colours.remove(value);
	}
	
	public void clearMappings(){
		colours.clear();
	}
	
	public Color getColor(String value) {
		if(colours.containsKey(value)){
			return colours.get(value);
		} else {
			return new Color(120,120,120);
		}
	}

	public int getNumColours() {
		return colours.size();
	}
	
	/**
	 * The order follows the HashMap's key set, which need not match the order the mappings were
	 * added.
	 */
	public String[] getValues(){
		return colours.keySet().toArray(new String[colours.size()]);
	}

}
