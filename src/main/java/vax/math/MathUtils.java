/*
 * Static helpers: a shared Random for quick rolls, widening a value range to cover a rectangle
 * vertically, and splitting a non-negative int into decimal digits.
 */
package vax.math;

import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class MathUtils {

	public final static Random RNG = new Random();

	public static boolean rndBoolean() {
		return RNG.nextBoolean();
	}

	public static int rndInt(final int bound) {
		return RNG.nextInt(bound);
	}

	/**
	 * Only the rectangle's y span is used: the range min drops to rectangle.y and the max rises to
	 * y+height, each only if that widens the range.
	 */
	public static void encompass(final RangedValue rangedValue, final Rectangle rectangle) {
		if (rectangle.y < rangedValue.getMin()) {
			rangedValue.setMin(rectangle.y);
		}
		float max = rectangle.y + rectangle.height;
		if (max > rangedValue.getMax()) {
			rangedValue.setMax(max);
		}
	}

	public static int[] toDigits(final int n) {
		return toDigits(n, false);
	}

	/**
	 * The digit count comes from log10. For example, 407 gives [4,0,7], or [7,0,4] with inverse; 0
	 * gives [0].
	 */
	public static int[] toDigits(int n, final boolean inverse) {
		if (n < 0) {
			throw new IllegalArgumentException("argument mustn't be negative, yet was '" + n + "'");
		}
		int[] digits;
		if (n == 0) {
			digits = new int[] { 0 };
		} else {
			int len = (int) Math.log10(n) + 1;
			digits = new int[len];
			if (inverse) {
				for (int i = 0; i < len; i++) {
					digits[i] = n % 10;
					n /= 10;
				}
			} else {
				for (int i = len - 1; i >= 0; i--) {
					digits[i] = n % 10;
					n /= 10;
				}
			}
		}
		return digits;
	}

	private MathUtils() {
		throw new UnsupportedOperationException();
	}
}
