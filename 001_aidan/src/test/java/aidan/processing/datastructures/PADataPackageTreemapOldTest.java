/*
 * Builds the older treemap package from a rectangle file and a CSV of leaf attributes. The tests
 * check the levels, the shapes, and how parent attributes are combined from their children under
 * each ColourCombine setting. write() gives each test fresh temporary files sharing one base path,
 * which is what the constructor takes.
 */
package aidan.processing.datastructures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import aidan.processing.TestSketch;
import aidan.processing.datastructures.PADataPackageTreemapOld.ColourCombine;
import aidan.processing.datastructures.PADataPackageTreemapOld.TreemapInputType;

import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class PADataPackageTreemapOldTest {

	/** Writes base.txt (rectangles x1,y1,x2,y2; a tab in an id is dropped) and base.csv (id,name,size,colour); returns base. */
	static String write() throws Exception {
		File txt = File.createTempFile("treemap", ".txt");
		// The base is the .txt path without its extension, and the .csv is put beside it under the
		// same base.
		String base = txt.getPath().substring(0, txt.getPath().length() - 4);
		File csv = new File(base + ".csv");
		txt.deleteOnExit();
		csv.deleteOnExit();
		// Ids with no ';' form level 0 and ids with one ';' form level 1. The tab inside "A;\ty"
		// is expected to be dropped, giving "A;y".
		Files.write(txt.toPath(), Arrays.asList("\"A\",0,0,100,50", "\"A;x\",0,0,60,50", "\"A;\ty\",60,0,100,50",
				"\"B\",0,50,100,100", "\"B;z\",0,50,100,100"));
		// "B;z" has an empty colour, which the test expects to read as 0.0.
		Files.write(csv.toPath(), Arrays.asList("# id,name,size,colour", "\"A;x\",x,6,10", "\"A;y\",y,4,20", "\"B;z\",z,5,"));
		return base;
	}

	@Test
	public void readsRectanglesByLevelWithTheirCsvAttributes() throws Exception {
		PADataPackageTreemapOld data = new PADataPackageTreemapOld(TestSketch.sketch(), write(), ColourCombine.average_weighted_size, TreemapInputType.csv);
		assertEquals(2, data.getNumLevels());
		assertEquals(2, data.getShapeData()[0].size());
		assertEquals(3, data.getShapeData()[1].size());
		// Rectangles are given by their corners, so 60,0,100,50 becomes x 60, y 0, width 40,
		// height 50.
		assertEquals(new Rectangle2D.Float(60, 0, 40, 50), data.getShapeData()[1].get("A;y").getShape().getBounds2D());

		assertEquals(6.0, data.getAttribData("csv_size")[1].get("A;x"));
		assertEquals(0.0, data.getAttribData("csv_colour")[1].get("B;z"));
		// Parents sum their children's sizes and average their colours weighted by size.
		assertEquals(10.0, data.getAttribData("csv_size")[0].get("A"));
		// A's colour, weighted by size, is (10·6 + 20·4) / 10 = 14.
		assertEquals(14.0, (Double) data.getAttribData("csv_colour")[0].get("A"), 1e-9);
	}

	@Test
	public void parentsCombineColoursBySumOrAverageAndOnlyWhenAsked() throws Exception {
		String base = write();
		PADataPackageTreemapOld sum = new PADataPackageTreemapOld(TestSketch.sketch(), base, ColourCombine.sum, TreemapInputType.csv);
		// Sum gives 10 + 20 = 30, the plain average gives 15, and none leaves the parent with no
		// colour.
		assertEquals(30.0, sum.getAttribData("csv_colour")[0].get("A"));
		PADataPackageTreemapOld average = new PADataPackageTreemapOld(TestSketch.sketch(), base, ColourCombine.average, TreemapInputType.csv);
		assertEquals(15.0, average.getAttribData("csv_colour")[0].get("A"));
		PADataPackageTreemapOld none = new PADataPackageTreemapOld(TestSketch.sketch(), base, ColourCombine.none, TreemapInputType.csv);
		assertNull(none.getAttribData("csv_colour")[0].get("A"));
		// Without the CSV arguments, the shapes are read but no attributes are.
		PADataPackageTreemapOld shapesOnly = new PADataPackageTreemapOld(TestSketch.sketch(), base);
		assertEquals(2, shapesOnly.getShapeData()[0].size());
		assertNull(shapesOnly.getAttribData("csv_size")[1].get("A;x"));
	}
}
