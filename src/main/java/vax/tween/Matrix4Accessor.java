/*
 * Reads and writes the translation and diagonal scale terms of a Matrix4's backing array for
 * tweening.
 */
package vax.tween;

import com.badlogic.gdx.math.Matrix4;

import vax.math.VectorUtils;

public class Matrix4Accessor extends VaxTweenAccessor<Matrix4> {
	public static final int TRANSLATION = 1;
	public static final int SCALE = 2;
	public static final int SCALE_UNIFORM = 3;
	
	
	public static final int OPACITY = 102;
	
	public static final int LAST = 8675309; // Last valid "Matrix4" value

	@Override
	public int getValues(Matrix4 target, int tweenType, float[] returnValues) {
		
		float[] mat = target.val;
		
		int values;
		switch (tweenType) {
			case TRANSLATION:
				// M03, M13 and M23 form the translation column in libGDX's column-major val array.
				returnValues[0] = mat[Matrix4.M03];
				returnValues[1] = mat[Matrix4.M13];
				returnValues[2] = mat[Matrix4.M23];
				values = 3;
				break;
			case SCALE:
				// The diagonal equals the scale only for a matrix with no rotation or shear, so
				// SCALE tweens assume such a matrix.
				returnValues[0] = mat[Matrix4.M00];
				returnValues[1] = mat[Matrix4.M11];
				returnValues[2] = mat[Matrix4.M22];
				values = 3;
				break;
			case SCALE_UNIFORM:
				// Uniform scale reads only M00, taking the x scale to stand for all three axes.
				returnValues[0] = mat[Matrix4.M00];
				values = 1;
				break;				
			default:
				throw new IllegalArgumentException();
		}
		return values;
	}

	@Override
	public void setValues(Matrix4 target, int tweenType, float[] newValues) {
		float[] mat = target.val;
		
		switch (tweenType) {
			case TRANSLATION:
				VectorUtils.setTranslation(mat, newValues[0], newValues[1], newValues[2]);
				break;
			case SCALE:
				VectorUtils.setScale(mat, newValues[0], newValues[1], newValues[2]);
				break;
			case SCALE_UNIFORM:
				VectorUtils.setScale(mat, newValues[0]);
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

}
