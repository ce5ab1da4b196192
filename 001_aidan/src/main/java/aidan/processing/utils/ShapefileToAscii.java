/*
 * Converts the polygon records of a shapefile into a text file with one line per record. Each line
 * holds the "id" attribute values joined by commas, then "|", then each part's coordinates as
 * space-separated x and y values, with a comma closing each part. Records are read from
 * ShapefileReader until ready() returns false. The input and output paths come from the first two
 * arguments when given.
 */
package aidan.processing.utils;

import aidan.shapefile.Node;
import aidan.shapefile.Shapefile;
import aidan.shapefile.ShapefileReader;
import aidan.shapefile.ShpRecord;

import java.io.BufferedWriter;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ShapefileToAscii 

{
	public static void main(String[] args) throws Exception
	{
		String inputFilename = args.length > 0 ? args[0] : "/Users/jdoe/Documents/data/house_sales/shapefiles_for_processing/bor_carto.shp";
		String outputFilename = args.length > 1 ? args[1] : "/Users/jdoe/Documents/data/house_sales/shapefiles_for_processing/bor_carto.txt";
		String[] idFieldNames = new String[]{"id"};
		
		ShapefileReader sfr =
			new ShapefileReader(inputFilename);
		
		// The writer buffers its output, so the file is only complete once close() runs at the
		// end.
		BufferedWriter bw = new BufferedWriter(new PrintWriter(new File(outputFilename)));
		
		while(sfr.ready())
		{
			ShpRecord record = sfr.next();
			
			// The shape type is asked of the reader rather than the record, so this check accepts
			// or skips every record of the file alike.
			if (sfr.getShapeType() == Shapefile.ShapefileType.POLYGON)
			{				
				for (int i=0; i < idFieldNames.length; i++)
				{
					bw.write(record.getAttribMap().getValueString(idFieldNames[i]));
					if (i < idFieldNames.length-1)
						bw.write(",");
				}
				bw.write("|");

				// For example, a part with nodes (1,2) and (3,4) is written as "1.0 2.0 3.0 4.0 ,"
				// because the coordinates are doubles.
				ArrayList<ArrayList<Node>> geometry = record.getGeom().getPartsAsNodes();
				for (ArrayList<Node> nodes : geometry)
				{
					for (Node node : nodes)
						bw.write(node.getX() + " " + node.getY() + " ");
					bw.write(",");
				}
				
				bw.write("\n");
			}
		}// end while
		
		// Close shapefile
		sfr.close();
		
		// close the writer
		bw.close();

		System.out.println("Done");
	}

}
