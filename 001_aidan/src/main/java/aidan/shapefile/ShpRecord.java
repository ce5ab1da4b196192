package aidan.shapefile;

/**
 * One record of a shapefile: its geometry from the .shp and its attributes from the .dbf.
 */
public class ShpRecord {

	private Geom geom;
	private AttribMap attribMap;

	public ShpRecord(Geom geom, AttribMap attribMap) {
		this.geom = geom;
		this.attribMap = attribMap;
	}

	public Geom getGeom() {
		return geom;
	}

	public AttribMap getAttribMap() {
		return attribMap;
	}
}
