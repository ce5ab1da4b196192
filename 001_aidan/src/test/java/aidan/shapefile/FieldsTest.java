/*
 * Checks that Fields keeps a long field name, treats a second name with the same first ten
 * characters as the same field, and keeps that field through Java serialization.
 */
package aidan.shapefile;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class FieldsTest {

	@Test
	public void longNamesAreKeptAndFoundByTheirFirstTenCharactersAndFieldsSerialize() throws Exception {
		Fields fields = new Fields();
		fields.addField("population_2011", Fields.DbfFieldType.INT, 9);
		// This name shares the prefix "population" with the first one, so no field is added, and
		// the type and length stay INT and 9.
		fields.addField("population_2021", Fields.DbfFieldType.DOUBLE, 12);
		assertEquals(1, fields.size());
		assertEquals(Fields.DbfFieldType.INT, fields.getFieldType("population_2011"));
		assertEquals(9, fields.getFieldAcsiiLen("population_2011"));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(fields);
		Fields copy = (Fields) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// After the round trip the field is still found by the ten-character prefix alone.
		assertEquals(Fields.DbfFieldType.INT, copy.getFieldType("population"));
	}
}
