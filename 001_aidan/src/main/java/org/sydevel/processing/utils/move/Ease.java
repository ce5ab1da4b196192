package org.sydevel.processing.utils.move;

/**
 * Easing curves. Each takes the progress t from 0 to 1 and returns the eased progress, 0 at t=0
 * and 1 at t=1.
 */
public class Ease {

	public static float cubicIn(float t) {
		return powIn(t, 3);
	}

	public static float quarticIn(float t) {
		return powIn(t, 4);
	}

	public static float quinticIn(float t) {
		return powIn(t, 5);
	}

	public static float sinOut(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}

	public static float cubicOut(float t) {
		return powOut(t, 3);
	}

	public static float quarticOut(float t) {
		return powOut(t, 4);
	}

	public static float quinticOut(float t) {
		return powOut(t, 5);
	}

	public static float sinBoth(float t) {
		return (float) (1 - Math.cos(Math.PI * t)) / 2;
	}

	public static float cubicBoth(float t) {
		return powBoth(t, 3);
	}

	public static float quarticBoth(float t) {
		return powBoth(t, 4);
	}

	public static float quinticBoth(float t) {
		return powBoth(t, 5);
	}

	/** Falls to 1 and bounces back three times, each bounce lower than the one before. */
	public static float bounceOut(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f) {
			t -= 1.5f / 2.75f;
			return 7.5625f * t * t + 0.75f;
		}
		if (t < 2.5f / 2.75f) {
			t -= 2.25f / 2.75f;
			return 7.5625f * t * t + 0.9375f;
		}
		t -= 2.625f / 2.75f;
		return 7.5625f * t * t + 0.984375f;
	}

	private static float powIn(float t, int n) {
		return (float) Math.pow(t, n);
	}

	private static float powOut(float t, int n) {
		return 1 - (float) Math.pow(1 - t, n);
	}

	/** The 'in' curve over the first half, the 'out' curve over the second. */
	private static float powBoth(float t, int n) {
		if (t < 0.5f)
			return powIn(2 * t, n) / 2;
		return 0.5f + powOut(2 * t - 1, n) / 2;
	}
}
