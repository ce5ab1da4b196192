/*
 * Checks the continuous, nominal and diverging palettes by asking for the colour of chosen values
 * and comparing it with the palette's own colour array, so the tests hold whatever the schemes
 * contain. The helpers compare colours with a tolerance and build the midpoint colour that a blend
 * halfway between two boundaries should give.
 */
package aidan.colour;

import static org.junit.Assert.assertEquals;

import aidan.colour.PaletteContinuous.Scaling;

import java.awt.Color;

import org.junit.Test;

public class PaletteContinuousTest {

	static void assertColour(Color expected, Color actual) {
		String message = expected + " but was " + actual;
		// A tolerance of 2 per channel absorbs rounding in the palette's blend and in halfway's
		// integer division.
		assertEquals(message, expected.getRed(), actual.getRed(), 2);
		assertEquals(message, expected.getGreen(), actual.getGreen(), 2);
		assertEquals(message, expected.getBlue(), actual.getBlue(), 2);
	}

	static Color halfway(Color a, Color b) {
		// Integer division rounds each channel down; for example, 0 and 255 give 127.
		return new Color((a.getRed() + b.getRed()) / 2, (a.getGreen() + b.getGreen()) / 2, (a.getBlue() + b.getBlue()) / 2);
	}

	@Test
	public void sequentialBlendsBetweenItsBoundariesAndFollowsRangeAndScaling() {
		// Nine colours over 0..80 put the linear boundaries at 0, 10, ..., 80.
		PaletteSequential palette = new PaletteSequential(PaletteSequential.ColourSchemeSeq.BREWER_BLUES_9, 0, 80, Scaling.LIN);
		Color[] c = palette.getColours();
		assertEquals(9, palette.getNumColours());
		// Values outside the range clamp to the end colours: -5 gives c[0] and 500 gives c[8].
		assertColour(c[0], palette.getColour(-5));
		// 25 sits halfway between the boundaries at 20 and 30, so the midpoint of c[2] and c[3] is
		// expected.
		assertColour(halfway(c[2], c[3]), palette.getColour(25));
		assertColour(c[8], palette.getColour(500));

		palette.setMinMax(0, 160);
		assertEquals(160, palette.getMax(), 0);
		// Doubling the range moves the boundaries to 0, 20, ..., 160, so 50 lies halfway between
		// 40 and 60, again between c[2] and c[3].
		assertColour(halfway(c[2], c[3]), palette.getColour(50));

		palette.setMinMax(0, 80);
		assertColour(c[4], palette.getColour(40));
		// Square scaling puts boundary k at sqrt(k/8) of the range: boundary 2 at 40.
		palette.setScaling(Scaling.SQ);
		assertColour(c[2], palette.getColour(40));
		// Setting NaN is expected to leave the maximum at 80.
		palette.setMax(Double.NaN);
		assertEquals(80, palette.getMax(), 0);
	}

	@Test
	public void eachScalingPlacesTheColourBoundariesAlongTheRange() {
		// Each row stores the scaling as its ordinal so that one double array can hold all three
		// numbers, and values() turns it back. Boundary k of 8 lies at the fraction k/8 under LIN,
		// sqrt(k/8) under SQ and cbrt(k/8) under CUB, which is 0.5 in all three rows. Under SQRT
		// it lies at (k/8)², and (5/8)² = 0.390625 gives 39.0625.
		double[][] boundaryValues = { // scaling, colour index, value over 0..100
				{ Scaling.LIN.ordinal(), 4, 50 }, { Scaling.SQ.ordinal(), 2, 50 }, { Scaling.CUB.ordinal(), 1, 50 },
				{ Scaling.SQRT.ordinal(), 5, 39.0625 }, { Scaling.LOG.ordinal(), 7, 36.7879 },
				{ Scaling.EXP.ordinal(), 2, 50 } };
		for (double[] b : boundaryValues) {
			Scaling scaling = Scaling.values()[(int) b[0]];
			PaletteSequential palette = new PaletteSequential(PaletteSequential.ColourSchemeSeq.BREWER_PURPLES_9, 0, 100, scaling);
			Color[] c = palette.getColours();
			assertColour(c[(int) b[1]], palette.getColour(b[2]));
			assertColour(c[8], palette.getColour(100));
			// With two colours every scaling blends straight from min to max.
			PaletteSequential grey = new PaletteSequential(new Color[] { Color.BLACK, Color.WHITE }, 0, 100, scaling);
			assertColour(Color.BLACK, grey.getColour(0));
			// 50 is halfway from black to white, and 127 is within the tolerance of either
			// rounding.
			assertColour(new Color(127, 127, 127), grey.getColour(50));
		}
	}

	@Test
	public void nominalPalettesColourValuesByTheirStringForm() {
		// There are three colours for four values, and the fourth value, "d", is expected to get
		// the grey (120, 120, 120).
		PaletteNominal palette = new PaletteNominal(PaletteNominal.ColourSchemeOrdinal.BREWER_SET1_3, new String[] { "a", "b", "3", "d" });
		assertEquals(3, palette.getNumColours());
		assertEquals(new Color(228, 26, 28), palette.getColour("a"));
		// Values are matched by their string form, so the integer 3 finds the entry "3".
		assertEquals(palette.getColour("3"), palette.getColour(3));
		assertEquals(new Color(120, 120, 120), palette.getColour("d"));
		ColourSchemeNominalWithMapping mapping = new ColourSchemeNominalWithMapping();
		mapping.addColourMapping("sea", Color.BLUE);
		PaletteNominal mapped = new PaletteNominal(mapping);
		mapped.addColourMapping("land", Color.GREEN);
		assertEquals(Color.BLUE, mapped.getColour("sea"));
		// A mapping added through the palette shows up in the mapping object the palette was built
		// from.
		assertEquals(Color.GREEN, mapping.getColor("land"));
	}

	@Test
	public void divergingColoursEachSideOfItsPointFromItsOwnHalf() {
		PaletteDiverging palette = new PaletteDiverging("BREWER_RD_BU_11", -10, 10, "LIN");
		Color[] c = palette.getColours();
		assertColour(c[0], palette.getColour(-10));
		// With 11 colours over -10..10, the point of divergence 0 takes the middle colour c[5].
		// Each half has 5 steps of 2, so 1 lies halfway between c[5] and c[6].
		assertColour(c[5], palette.getColour(0));
		assertColour(c[10], palette.getColour(10));
		assertColour(halfway(c[5], c[6]), palette.getColour(1));
		// A string that isn't a number gets null.
		assertEquals(null, palette.getColour("not a number"));

		// setMin mirrors the range about the point of divergence, and setMax likewise.
		palette.setMin(-4);
		assertEquals(4, palette.getMax(), 0);
		assertColour(c[10], palette.getColour(4));
		assertColour(c[0], palette.getColour(-4));
		palette.setMax(6);
		assertEquals(-6, palette.getMin(), 0);

		// Moving the point from 0 to 2 shifts the range -6..6 by the same amount to -4..8, and the
		// middle colour follows the point.
		palette.setPointOfDivergence(2);
		assertEquals(-4, palette.getMin(), 0.001);
		assertEquals(8, palette.getMax(), 0.001);
		assertColour(c[5], palette.getColour(2));

		PaletteDiverging purpleGreen = new PaletteDiverging("BREWER_P_R_GN_11", -10, 10, "LIN");
		assertColour(new Color(64, 0, 75), purpleGreen.getColour(-10));
		assertColour(new Color(0, 68, 27), purpleGreen.getColour(10));

		// An even number of colours splits too: four give halves 0..2 and 1..3.
		PaletteDiverging even = new PaletteDiverging(PaletteNominal.ColourSchemeOrdinal.BREWER_SET1_4, -10, 10, Scaling.LIN);
		assertColour(even.getColours()[0], even.getColour(-10));
		assertColour(even.getColours()[3], even.getColour(10));
	}
}
