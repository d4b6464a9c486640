/*
 * Tweens a Vector3 in place, either one axis at a time or all three together as x, y, z in slots 0
 * to 2.
 */
package vax.tween;

import com.badlogic.gdx.math.Vector3;

public class Vector3Accessor extends VaxTweenAccessor<Vector3> {
	public static final int X = 1;
	public static final int Y = 2;
	public static final int Z = 3;
	public static final int XYZ = 101;
	
	@Override
	public int getValues(Vector3 target, int tweenType, float[] returnValues) {
		int count;

		switch (tweenType) {
			case X:			
				returnValues[0] = target.x;
				count = 1;				
				break;

			case Y:			
				returnValues[0] = target.y;
				count = 1;				
				break;

			case Z:			
				returnValues[0] = target.z;
				count = 1;				
				break;

			case XYZ:			
				returnValues[0] = target.x;
				returnValues[1] = target.y;
				returnValues[2] = target.z;
				count = 3;				
				break;
				
			default:
				throw new IllegalArgumentException();
		}
		return count;
	}

	@Override
	public void setValues(Vector3 target, int tweenType, float[] newValues) {
		switch (tweenType) {

			case X:			
				// Single-axis writes leave the other two components as they are, so separate X and
				// Y tweens on one vector can run side by side.
				target.x = newValues[0];
				break;				

			case Y:			
				target.y = newValues[0];
				break;					

			case Z:			
				target.z = newValues[0];
				break;					

			case XYZ:			
				// Vector3.set(float[]) reads exactly indices 0, 1 and 2, in the order getValues
				// wrote them.
				target.set(newValues);
				break;				
				
			default:
				throw new IllegalArgumentException();
		}
	}
}
