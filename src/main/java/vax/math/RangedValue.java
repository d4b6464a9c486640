package vax.math;

/**
 * A value with a [min, max] range it may overflow. All three start at 0. Setting the bounds never
 * moves the value; while the bounds are locked, changes to them are ignored.
 */
public class RangedValue {
	public enum OverflowMode {
		ALLOW, LIMIT
	}

	private float value, min, max;
	private boolean lockMinMax;

	public float getValue() {
		return value;
	}

	public void setValue(final float value) {
		this.value = value;
	}

	/**
	 * May leave the range, as OverflowMode.ALLOW.
	 */
	public void addValue(final float delta) {
		value += delta;
	}

	/**
	 * LIMIT clamps the result to [min, max].
	 */
	public void addValue(final float delta, final OverflowMode overflowMode) {
		value += delta;
		if (overflowMode == OverflowMode.LIMIT) {
			value = value < min ? min : value > max ? max : value;
		}
	}

	public float getMin() {
		return min;
	}

	public void setMin(final float min) {
		if (!lockMinMax) {
			this.min = min;
		}
	}

	public float getMax() {
		return max;
	}

	public void setMax(final float max) {
		if (!lockMinMax) {
			this.max = max;
		}
	}

	public void setMinMax(final float min, final float max) {
		setMin(min);
		setMax(max);
	}

	public void setLockMinMax(final boolean lockMinMax) {
		this.lockMinMax = lockMinMax;
	}

	/**
	 * max - min; not positive when there is nothing to scroll.
	 */
	public float getLength() {
		return max - min;
	}

	/**
	 * Signed distance past the range: value - max above it, value - min below it, 0 inside.
	 */
	public float getOverflow() {
		return value > max ? value - max : value < min ? value - min : 0;
	}

	public boolean isInRange() {
		return value >= min && value <= max;
	}

	/**
	 * True when the value sits exactly on min or max, as after a clamping add.
	 */
	public boolean isAtLimit() {
		return value == min || value == max;
	}
}
