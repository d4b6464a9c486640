/*
 * Tweens a NumericProperty through one float slot, converting its Number to float on read.
 */
package vax.tween;

import vax.state.NumericProperty;

public class NumericPropertyAccessor extends VaxTweenAccessor<NumericProperty> {
	public static final int VALUE = 1;

	@Override
	public int getValues(NumericProperty target, int tweenType, float[] returnValues) {

		switch (tweenType) {
			case VALUE:			
				// Reads go through floatValue, so a large long or double loses precision before
				// interpolation.
				returnValues[0] = target.get().floatValue();
				return 1;
				
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValues(NumericProperty target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case VALUE:			
				// The interpolated float is handed to set unchanged.
				target.set(newValues[0]);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
