/*
 * Tweens a libGDX Color's channels in place: RGB as three floats, RGBA as four and alpha alone as
 * one.
 */
package vax.tween;

import com.badlogic.gdx.graphics.Color;

public class ColorAccessor extends VaxTweenAccessor<Color> {
	public static final int RGB = 1;
	/**
	 * RGBA needs four floats, above the tween engine's default limit of three combined attributes,
	 * so that limit must be raised before such a tween starts.
	 */
	public static final int RGBA = 2;
	public static final int ALPHA = 101;
	
	@Override
	public int getValues(Color target, int tweenType, float[] returnValues) {
		int count;

		switch (tweenType) {
			case RGB:			
				returnValues[0] = target.r;
				returnValues[1] = target.g;
				returnValues[2] = target.b;
				count = 3;				
				break;
				
			case RGBA:			
				returnValues[0] = target.r;
				returnValues[1] = target.g;
				returnValues[2] = target.b;
				returnValues[3] = target.a;				
				count = 4;				
				break;				

			case ALPHA:			
				returnValues[0] = target.a;
				count = 1;				
				break;				

			default:
				throw new IllegalArgumentException();
		}
		return count;
	}

	@Override
	public void setValues(Color target, int tweenType, float[] newValues) {
		switch (tweenType) {
			case RGB:			
				// Direct field writes leave alpha alone and do no clamping, whereas the RGBA case
				// uses Color.set, which clamps each channel to 0..1.
				target.r = newValues[0];
				target.g = newValues[1];
				target.b = newValues[2];
				break;

			case RGBA:			
				target.set(newValues[0],newValues[1],newValues[2],newValues[3]);
				break;				
				
			case ALPHA:			
				target.a = newValues[0];
				break;
				
			default:
				throw new IllegalArgumentException();
		}
	}

}
