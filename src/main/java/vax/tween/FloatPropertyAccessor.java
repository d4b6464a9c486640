/*
 * Exposes a FloatProperty's single value to the tween engine as one float slot under VALUE, read
 * with get and written with set.
 */
package vax.tween;

import vax.state.FloatProperty;

public class FloatPropertyAccessor extends VaxTweenAccessor<FloatProperty> {
	public static final int VALUE = 1;

	@Override
	public int getValues(FloatProperty target, int tweenType, float[] returnValues) {

		switch (tweenType) {
			case VALUE:			
				returnValues[0] = target.get();
				return 1;
				
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValues(FloatProperty target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case VALUE:			
				// No rounding or clamping happens here, unlike the cast in the integer accessor.
				target.set(newValues[0]);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
