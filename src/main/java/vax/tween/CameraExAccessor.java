/*
 * Maps CameraEx position, single axes, direction, up vector, look-at point, angle and a combined
 * nine-float pose onto tween slots. getValues fills the slots and returns their count, and
 * setValues writes the interpolated floats back in the same order. Every setter case ends with
 * target.update() after changing the camera, so each write is followed by the camera's own
 * refresh; a new case needs the same call.
 */
package vax.tween;

import vax.engine3d.CameraEx;
import vax.engine3d.Transform;
import vax.math.VectorUtils;

/**
 * Camera accessor using a {@link CameraEx}
 */
public class CameraExAccessor extends VaxTweenAccessor<CameraEx> {

	public static final int POSITION = 1;
	public static final int POSITION_X = 2;
	public static final int POSITION_Y = 3;
	public static final int POSITION_Z = 4;

	public static final int DIRECTION = 102;
	public static final int UP = 103;
	public static final int LOOK_AT = 104;
	public static final int ANGLE = 105;

	/**
	 * Nine floats, packed and unpacked by Transform; the engine's combined-attributes limit must
	 * allow at least 9 values for this type to be tweened.
	 */
	public static final int POSITION_DIRECTION_UP = 201;	
	
	
	@Override
	public int getValues(CameraEx target, int tweenType, float[] returnValues) {
		int count;
		switch (tweenType) {
		case POSITION:
			VectorUtils.setFloatArray(returnValues, target.position);
			// Whole-vector types report 3 floats, which the engine interpolates component by
			// component.
			count = 3;
			break;
		case POSITION_X:
			returnValues[0] = target.position.x;
			count = 1;
			break;
		case POSITION_Y:
			returnValues[0] = target.position.y;
			count = 1;
			break;
		case POSITION_Z:
			returnValues[0] = target.position.z;
			count = 1;
			break;
		case DIRECTION:
			VectorUtils.setFloatArray(returnValues, target.direction);
			count = 3;
			break;
		case ANGLE:
			returnValues[0] = target.getAngle();
			count = 1;
			break;			
		case UP:
			VectorUtils.setFloatArray(returnValues, target.up);
			count = 3;
			break;
		case LOOK_AT:
			VectorUtils.setFloatArray(returnValues, target.getLookAt());
			count = 3;
			break;

		case POSITION_DIRECTION_UP:
			Transform.getPositionDirectionUp(target, returnValues);
			count = 9;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return count;
	}

	@Override
	public void setValues(CameraEx target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POSITION:
			// Vector3.set(float[]) reads indices 0 to 2, the three slots getValues filled for this
			// type.
			target.position.set(newValues);
			target.update();
			break;
		case POSITION_X:
			target.position.x = newValues[0];
			target.update();			
			break;
		case POSITION_Y:
			target.position.y = newValues[0];
			target.update();			
			break;
		case POSITION_Z:
			target.position.z = newValues[0];
			target.update();			
			break;
		case DIRECTION:
			target.direction.set(newValues);
			target.update();
			break;
		case ANGLE:
			target.setAngle(newValues[0]);
			target.update();
			break;
			
		case UP:
			target.up.set(newValues);
			target.update();
			break;
		case LOOK_AT:
			target.setLookAt(newValues[0], newValues[1], newValues[2]);
			target.update();
			break;

		case POSITION_DIRECTION_UP:
			Transform.setPositionDirectionUp(target, newValues);
			target.update();
			break;		
		default:
			throw new IllegalArgumentException();
		}
	}	
}
