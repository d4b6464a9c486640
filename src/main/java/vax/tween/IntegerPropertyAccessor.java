/*
 * Tweens an IntegerProperty through one float slot, widening the int on read and narrowing it on
 * write.
 */
package vax.tween;

import vax.state.IntegerProperty;

public class IntegerPropertyAccessor extends VaxTweenAccessor<IntegerProperty> {
	public static final int VALUE = 1;

	@Override
	public int getValues(IntegerProperty target, int tweenType, float[] returnValues) {

		switch (tweenType) {
			case VALUE:			
				returnValues[0] = target.get();
				return 1;
				
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public void setValues(IntegerProperty target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case VALUE:			
				// The cast truncates toward zero: 2.9 stores 2 and -1.7 stores -1, so mid-tween
				// values lag behind rounded ones.
				target.set((int) newValues[0]);
				return;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
