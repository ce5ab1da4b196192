/*
 * Reads a shapefile's geometry and attributes in step. The constructor takes the shape type from
 * the .shp header and builds the field list from the .dbf header, leaving each file's cursor at
 * its first record. Each next() call then consumes one .shp record and one .dbf row together. The
 * two cursors and the recordsRead count are shared state, so records must be read in order through
 * next(); ready() looks only at the .shp position. Geometry comes back as Node, Nodes or
 * LineStrings, holding X and Y only.
 */
package aidan.shapefile;

import java.io.EOFException;
import java.io.IOException;
import java.util.Iterator;

/**
 * Reads a shapefile record by record: the geometry from the .shp and the attributes from the .dbf
 * of the same name. Z forms are read as their 2D forms.
 */
public class ShapefileReader extends Shapefile {

	/**
	 * The .shp header is a fixed 100 bytes, and the first record starts right after it.
	 */
	private static final int SHP_HEADER_LENGTH = 100;

	/**
	 * Counts the .dbf rows consumed, so that next() stops at the row count the .dbf header
	 * declares.
	 */
	private int recordsRead = 0;

	/**
	 * Opens the .shp and the .dbf and reads their headers.
	 * @param fileName String The path of the .shp file.
	 */
	public ShapefileReader(String fileName) throws IOException {
		// Drops a ".shp" ending in any letter case, so "map.SHP" and "map" both open map.shp and
		// map.dbf.
		String baseName = fileName.toLowerCase().endsWith(".shp") ? fileName.substring(0, fileName.length() - 4) : fileName;
		fileShp = new BinaryFileBELE(baseName + ".shp", false, false);
		fileDbf = new BinaryFileBELE(baseName + ".dbf", false, false);

		// Byte 32 of the .shp header holds the shape type, stored little-endian.
		fileShp.setCursorPos(32);
		shpType = fileShp.readIntLE();
		fileShp.setCursorPos(SHP_HEADER_LENGTH);

		// The .dbf header holds the row count at byte 4, followed directly by the header length as
		// a short, so these two reads must stay in this order.
		fileDbf.setCursorPos(4);
		num_records = fileDbf.readIntLE();
		short headerLength = fileDbf.readShortLE();
		fileDbf.setCursorPos(32);
		fields = new Fields();
		// Each field descriptor is 32 bytes long (11 name, 1 type, 4 skipped, 1 length, 1
		// decimals, 14 skipped), starting at byte 32. The header ends with one terminator byte,
		// hence headerLength - 1.
		while (fileDbf.getCursorPos() < headerLength - 1) {
			String name = fileDbf.read1BCStringLE(11);
			// Names are padded with NUL bytes, so everything from the first NUL on is dropped.
			int end = name.indexOf('\0');
			if (end >= 0) name = name.substring(0, end);
			char type = (char) fileDbf.readByte();
			fileDbf.skipBytes(4);
			int length = fileDbf.readByte() & 0xFF;
			int decimals = fileDbf.readByte() & 0xFF;
			fileDbf.skipBytes(14);
			Fields.DbfFieldType fieldType;
			// Numeric and float fields become DOUBLE when they have decimals, INT up to 9 digits,
			// and LONG otherwise; an 11-digit field with no decimals is read as a long. Every
			// other type code is kept as text.
			if (type == 'N' || type == 'F') {
				if (decimals > 0) fieldType = Fields.DbfFieldType.DOUBLE;
				else if (length < 10) fieldType = Fields.DbfFieldType.INT;
				else fieldType = Fields.DbfFieldType.LONG;
			} else {
				fieldType = Fields.DbfFieldType.STRING;
			}
			fields.addField(name.trim(), fieldType, length);
		}
		// Jumps past the terminator byte to the first row.
		fileDbf.setCursorPos(headerLength);
	}

	public ShapefileType getShapeType() {
		// Codes not listed give UNKNOWN rather than an exception.
		switch (shpType) {
		case 1: return ShapefileType.POINT;
		case 3: return ShapefileType.POLYLINE;
		case 5: return ShapefileType.POLYGON;
		case 8: return ShapefileType.MULTIPOINT;
		case 11: return ShapefileType.POINTZ;
		case 13: return ShapefileType.POLYLINEZ;
		case 15: return ShapefileType.POLYGONZ;
		case 18: return ShapefileType.MULTIPOINTZ;
		default: return ShapefileType.UNKNOWN;
		}
	}

	/**
	 * Whether another record remains in the .shp.
	 */
	public boolean ready() throws IOException {
		return fileShp.getCursorPos() < fileShp.length();
	}

	/**
	 * Reads the next record of the .shp and the next row of the .dbf.
	 * @throws EOFException past the last record.
	 */
	public ShpRecord next() throws IOException {
		fileShp.readIntBE(); // record number
		// The length is counted in 16-bit words, so it is doubled to get bytes. The record number
		// and length are big-endian; the content is little-endian.
		int contentLength = fileShp.readIntBE() * 2;
		long contentEnd = fileShp.getCursorPos() + contentLength;
		Geom geom = readGeom(fileShp.readIntLE());
		// Seeking to the record's end skips whatever readGeom left unread, such as the Z and M
		// values of the Z types. It also skips the whole content of a type for which readGeom
		// returns null.
		fileShp.setCursorPos(contentEnd);
		// The attributes are read after the geometry, so each .dbf row pairs with the .shp record
		// just read.
		return new ShpRecord(geom, readAttribs());
	}

	private Geom readGeom(int recordType) throws IOException {
		if (recordType == 1 || recordType == 11)
			return new Node(fileShp.readDoubleLE(), fileShp.readDoubleLE());
		if (recordType == 8 || recordType == 18) {
			fileShp.skipBytes(32); // bounding box
			int numPoints = fileShp.readIntLE();
			Nodes nodes = new Nodes();
			for (int i = 0; i < numPoints; i++)
				nodes.add(new Node(fileShp.readDoubleLE(), fileShp.readDoubleLE()));
			return nodes;
		}
		if (recordType == 3 || recordType == 5 || recordType == 13 || recordType == 15) {
			fileShp.skipBytes(32); // bounding box
			int numParts = fileShp.readIntLE();
			int numPoints = fileShp.readIntLE();
			// One extra slot holds numPoints, so each part runs from its own start to the next
			// part's start. For starts {0, 5} and 9 points, part 0 is points 0–4 and part 1 is
			// points 5–8.
			int[] partStarts = new int[numParts + 1];
			for (int i = 0; i < numParts; i++)
				partStarts[i] = fileShp.readIntLE();
			partStarts[numParts] = numPoints;
			LineStrings lineStrings = new LineStrings();
			for (int part = 0; part < numParts; part++) {
				LineString lineString = new LineString();
				Node previous = null;
				// Points are read in file order across the parts, and each consecutive pair
				// becomes a Line. A part with a single point gives a LineString with no lines.
				for (int i = partStarts[part]; i < partStarts[part + 1]; i++) {
					Node node = new Node(fileShp.readDoubleLE(), fileShp.readDoubleLE());
					if (previous != null)
						lineString.addLine(new Line(previous, node));
					previous = node;
				}
				lineStrings.add(lineString);
			}
			return lineStrings;
		}
		// Any other record type gives null; next() still skips its content by seeking.
		return null;
	}

	private AttribMap readAttribs() throws IOException {
		// Stops at the row count declared in the .dbf header.
		if (recordsRead >= num_records)
			throw new EOFException("No more records in the .dbf");
		recordsRead++;
		// The one-byte flag before each row is consumed so that the fields after it line up.
		fileDbf.readByte(); // deletion flag
		AttribMap attribMap = new AttribMap();
		// The row is read by position, so fieldNames() must yield the fields in the .dbf column
		// order.
		Iterator<String> it = fields.fieldNames().iterator();
		while (it.hasNext()) {
			String name = it.next();
			String value = fileDbf.read1BCStringLE(fields.getFieldAcsiiLen(name)).trim();
			Fields.DbfFieldType type = fields.getFieldType(name);
			// Text keeps its trimmed value even when empty, while a blank numeric field is stored
			// as null. A non-blank value that doesn't parse throws NumberFormatException.
			if (type == Fields.DbfFieldType.STRING)
				attribMap.addAttrib(name, value);
			else if (value.length() == 0)
				attribMap.addAttrib(name, (Object) null);
			else if (type == Fields.DbfFieldType.INT)
				attribMap.addAttrib(name, Integer.parseInt(value));
			else if (type == Fields.DbfFieldType.LONG)
				attribMap.addAttrib(name, Long.parseLong(value));
			else
				attribMap.addAttrib(name, Double.parseDouble(value));
		}
		return attribMap;
	}

	/**
	 * Closes the .shp and the .dbf.
	 */
	public void close() throws IOException {
		fileShp.close();
		fileDbf.close();
	}
}
