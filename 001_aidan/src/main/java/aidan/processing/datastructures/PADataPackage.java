/*
 * Base for loaded datasets: one PAShapeData per level, and for each attribute name an array of
 * PAAttribData indexed by the same level.
 */
package aidan.processing.datastructures;

import java.util.HashMap;

public abstract class PADataPackage {
	protected PAShapeData[] shapeData;
	protected HashMap<String,PAAttribData[]> attribData;
	
	public int getNumLevels() {
		if (shapeData==null) return 0;
		return shapeData.length;
	}

	public PAShapeData[] getShapeData() {
		return shapeData;
	}	
	
	public PAAttribData[] getAttribData(String attribName) {
		return attribData.get(attribName);
	}	

}
