/*
 * Checks the values that PATransitionEasing reports at fixed points of a ten-step MORPH transition
 * against each easing curve, reading stage() after advancing a fresh transition step by step.
 */
package aidan.processing.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aidan.processing.shapes.PATransition.TransitionType;
import aidan.processing.shapes.PATransitionEasing.EaseType;

import org.junit.Test;

public class PATransitionEasingTest {

	/**
	 * Each call builds a new transition, so no steps carry over from one assertion to the next.
	 */
	static float stageAt(EaseType type, int step, int numSteps) {
		PATransitionEasing transition = new PATransitionEasing(numSteps, TransitionType.MORPH, type);
		for (int i = 0; i < step; i++)
			transition.nextStep();
		return transition.stage();
	}

	@Test
	public void easedStagesFollowTheirCurves() {
		// Halfway through, at step 5 of 10, the linear fraction is 0.5. Cubed that is 0.125, and
		// to the fourth power it is 0.0625.
		assertEquals(0.125f, stageAt(EaseType.CUBIC_IN, 5, 10), 1e-6);
		assertEquals(0.0625f, stageAt(EaseType.QUARTIC_IN, 5, 10), 1e-6);
		assertEquals(0.3f, stageAt(EaseType.LINEAR, 3, 10), 1e-6);
		for (EaseType out : new EaseType[] { EaseType.SIN_OUT, EaseType.CUBIC_OUT, EaseType.QUARTIC_OUT, EaseType.QUINTIC_OUT, EaseType.BOUNCE_OUT })
			assertTrue(out.toString(), stageAt(out, 6, 10) > 0.6f);
		// The out curve mirrors the in curve: 1 - (1 - 0.5)^3 = 0.875.
		assertEquals(0.875f, stageAt(EaseType.CUBIC_OUT, 5, 10), 1e-6);
		// Ease-in-out curves pass through 0.5 at the midpoint and stay below 0.2 at step 2.
		for (EaseType both : new EaseType[] { EaseType.SIN_BOTH, EaseType.CUBIC_BOTH, EaseType.QUARTIC_BOTH, EaseType.QUINTIC_BOTH }) {
			assertEquals(both.toString(), 0.5f, stageAt(both, 5, 10), 1e-6);
			assertTrue(both.toString(), stageAt(both, 2, 10) < 0.2f);
		}
		// Every type must start at exactly 0 and end at exactly 1.
		for (EaseType type : EaseType.values()) {
			assertEquals(type.toString(), 0f, stageAt(type, 0, 10), 1e-6);
			assertEquals(type.toString(), 1f, stageAt(type, 10, 10), 1e-6);
		}
	}
}
