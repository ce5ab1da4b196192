package aidan.shapefile;

import java.io.File;

/**
 * Holds the .shp and .dbf handles, the shape type code, the fields and the record count.
 */
public abstract class Shapefile 

{
	public enum ShapefileType {POINT, POLYLINE, POLYGON, MULTIPOINT, POINTZ, POLYLINEZ, POLYGONZ, MULTIPOINTZ, UNKNOWN}
	
	protected BinaryFileBELE fileShp = null;
	protected BinaryFileBELE fileDbf = null;
	protected int shpType = 0;
	protected Fields fields = null;
	protected int num_records = 0;

	/**
	 * Permanently delete a shapefile set (.shp, .shx, .dbf, .sbx and .sbn).
	 * @param fileName String The file path without extension.
	 */
	
	public static void deleteFromDisk(String fileName)
	{	
		File f = null;

		// Missing files are skipped. The result of delete is not checked, so a file that cannot be
		// deleted stays without any error.
		f = new File(fileName + ".shp");
		if (f.exists())
			f.delete();

		f = new File(fileName + ".shx");
		if (f.exists())
			f.delete();

		f = new File(fileName + ".dbf");
		if (f.exists())
			f.delete();

		f = new File(fileName + ".sbx");
		if (f.exists())
			f.delete();

		f = new File(fileName + ".sbn");
		if (f.exists())
			f.delete();
	}  
}
